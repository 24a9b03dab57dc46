// Stand-in for Google Mobile Ads' old InterstitialAd (play-services-ads), which no registry here
// serves. Ads are a service that is not rebuilt: loadAd loads at once (onAdLoaded), and show()
// opens and closes the ad (onAdOpened, onAdClosed).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This answers synchronously, while Google's SDK loads over the network and calls back later.
     */
    public void loadAd(AdRequest request) {
        loaded = adUnitId != null;
        if (loaded) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(new LoadAdError());
        }
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
