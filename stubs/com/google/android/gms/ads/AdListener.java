/*
 * Stand-in for the ad service's listener, with only the callback that Settings overrides. The
 * stand-in InterstitialAd never loads an ad, so it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
