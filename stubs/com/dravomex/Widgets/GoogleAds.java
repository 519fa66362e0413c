package com.dravomex.Widgets;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the interstitial ad service, which is not rebuilt here: it shows no ad and calls no
 * service, and only logs each call.
 */
public class GoogleAds {
    private static final String TAG = "GoogleAds";

    public GoogleAds(Activity activity) {
    }

    public void caclulateIntersialAds() {
        Log.d(TAG, "caclulateIntersialAds: no ad service here");
    }

    public void intersial() {
        Log.d(TAG, "intersial: no ad shown");
    }
}
