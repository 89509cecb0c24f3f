package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for Audience Network's interstitial (ad service, not available here): no ad ever fills.
// A load ends in the listener's onError, posted to the main thread, so a listener set right after
// loadAd() (as AdManager does) still hears it.
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Context and placement are ignored here; the real ad loads that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    // nothing is loaded, so nothing shows
    public boolean show() {
        return false;
    }
}
