package com.facebook.ads;

import android.content.Context;

// Stand-in for Audience Network's SDK entry (ad service, not available here): initialising does nothing.
public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    /**
     * Does nothing here, where Audience Network sets up its SDK.
     */
    public static void initialize(Context context) {
    }
}
