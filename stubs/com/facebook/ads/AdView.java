package com.facebook.ads;

import android.content.Context;
import android.view.View;

// Stand-in for Audience Network's banner view (ad service, not available here): an empty view that never fills.
public class AdView extends View implements Ad {
    /**
     * Placement and size are ignored here; the real banner loads that placement.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    // no listener can be set on this banner, so a load that never fills has no one to tell
    public void loadAd() {
    }
}
