// Stand-in for ML Kit's DownloadConditions (com.google.mlkit:common), which no registry here serves.
// No condition is kept: the stand-in's downloads need no network.
package com.google.mlkit.common.model;

public class DownloadConditions {

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
