// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad service is
// reached and nothing is drawn. Only the members that the app calls are here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
