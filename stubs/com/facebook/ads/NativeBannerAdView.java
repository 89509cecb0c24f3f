package com.facebook.ads;

import android.content.Context;
import android.view.View;

// Stand-in for Audience Network's native banner renderer (ad service, not available here): an empty view.
public final class NativeBannerAdView {
    public enum Type {
        HEIGHT_100
    }

    private NativeBannerAdView() {
    }

    public static View render(Context context, NativeBannerAd ad, Type type) {
        // An empty view that ignores the ad; the real render lays out its content.
        return new View(context);
    }
}
