// Stand-in for the Google Mobile Ads SDK, not served here: no ad service.
// The banner is a blank view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The SDK requests a banner here; this stub does nothing.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
