/*
 * Stand-in for the ad service's ad request, with only the builder that Settings uses. It carries
 * nothing: the stand-in InterstitialAd never loads an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
