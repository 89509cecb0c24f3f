package com.google.android.gms.ads;

import android.content.Context;

// Stand-in for Google Mobile Ads' SDK entry (ad service, not available here): initialising does nothing.
public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing here, where Google Mobile Ads sets up its SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
