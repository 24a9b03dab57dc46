/*
 * Keeps one interstitial ad for the whole process and shows it when allowed. getInstance hands out
 * a lazily created singleton. initAd builds the ad and starts loading it once, and loadAd then
 * shows it if it is loaded or requests it again. Both do nothing unless SharePrefs allows showing
 * and the user is not VIP. The ad listener records openings and clicks in SharePrefs and reloads
 * after each close.
 */
package com.xz.arabic.persian.translator.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.app.MyApp;

import app.universal.prefs.SharePrefs;

public class AdUtils {

    private static AdUtils sInstance;

    public static AdUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AdUtils();
        }
        return sInstance;
    }

    //插屏广告
    private InterstitialAd mInterstitialAd;

    /**
     * Skipped once mInterstitialAd exists, so the listener is registered and the first load
     * started only once.
     */
    public void initAd(Context context) {
        if (SharePrefs.canShowChapingInfo(context)
                && !SharePrefs.isVip(context)
                && mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getString(R.string.chaping_ad));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // A fresh ad is requested after each close so a later loadAd can show it; this
                    // checks only canShowChapingInfo, not VIP status.
                    if (mInterstitialAd != null) {
                        if (SharePrefs.canShowChapingInfo(MyApp.getContext())) {
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError o) {
                    super.onAdFailedToLoad(o);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Opening is recorded with the flags true, false; a click uses false, true.
                    SharePrefs.updateChapingInfo(MyApp.getContext(), true, false);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    SharePrefs.updateChapingInfo(MyApp.getContext(), false, true);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * A first call only creates the ad and starts loading it, and a call during loading does
     * nothing, so an ad appears only on a later call that finds it loaded.
     */
    public void loadAd(Context context) {
        if (SharePrefs.canShowChapingInfo(context)
                && !SharePrefs.isVip(context)) {
            if (mInterstitialAd == null) {
                initAd(context);
            } else {
                if (!mInterstitialAd.isLoading()) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        // Neither loading nor loaded, for example after a failed load, so a new
                        // request starts instead of a show.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }
            }
        }
    }
}
