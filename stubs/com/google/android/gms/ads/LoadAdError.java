// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads), which no registry here serves.
package com.google.android.gms.ads;

public class LoadAdError {
}
