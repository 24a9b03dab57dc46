// Part of the stand-in for Tencent Cloud's real-time speech recognition SDK (com.tencent.aai), which
// no registry here serves: the secret key that signs requests.
package com.tencent.aai.auth;

public class LocalCredentialProvider {

    private final String secretKey;

    public LocalCredentialProvider(String secretKey) {
        this.secretKey = secretKey;
    }
}
