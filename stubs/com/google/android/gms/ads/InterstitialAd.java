// Stand-in for the Google Mobile Ads SDK, not served here: no ad service.
// loadAd makes it loaded at once; show uses it up and reports onAdClosed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // The SDK calls this only once the user closes the ad.
        if (adListener != null) adListener.onAdClosed();
    }
}
