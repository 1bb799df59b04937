/*
 * Stand-in for the ad service's interstitial ad, with only the members that Settings calls. The ad
 * service is not rebuilt here: no ad is ever loaded, so isLoaded() stays false and show() is never
 * reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Fixed at false here, whereas the ads library's InterstitialAd returns true once loadAd has
     * fetched an ad.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
