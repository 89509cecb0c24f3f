package com.velvivel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.lymaker.velvivel.R;
import com.velvivel.liteformvmaster.activities.MainActivity;

/**
 * The second ad manager: AdManager's interstitial, banner and AdCallback (inherited), plus a
 * native banner and the gate of the parts that need the server: a connected network.
 */
public class AdManager2 extends AdManager
{
    /**
     * A single shared instance, created on the first getInstance call.
     */
    private static AdManager2 instance;

    public static AdManager2 getInstance()
    {
        if (instance == null)
            instance = new AdManager2();
        return instance;
    }

    /** Preloads this manager's interstitial. */
    public void init(Activity activity)
    {
        loadInterstitialAd(activity);
    }

    public boolean isAvailable(Activity activity)
    {
        // Availability means network connectivity only. No ad state is checked.
        return isAdsEnable(activity);
    }

    /** True when the device has a connected network. */
    public boolean isAdsEnable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void notifyUnavailable(Activity activity)
    {
        // The message is fixed and shown briefly, whatever the cause.
        Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Goes on without the ad: opens MainActivity and finishes the activity.
     */
    public static void handleAdsDisabled(Activity activity)
    {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /** A native banner into frame once it loads; on error the frame stays empty. */
    public void loadNativeAd(final Activity activity, final FrameLayout frame)
    {
        // The placement id is read from the fbnativebanner string resource.
        final NativeBannerAd bannerAd = new NativeBannerAd(activity, activity.getString(R.string.fbnativebanner));
        bannerAd.setAdListener(new NativeAdListener()
        {
            @Override
            public void onAdLoaded(Ad ad)
            {
                // addView appends, so a second successful load puts a second banner into the same
                // frame.
                View adView = NativeBannerAdView.render(activity, bannerAd, NativeBannerAdView.Type.HEIGHT_100);
                frame.addView(adView);
            }

            @Override
            public void onError(Ad ad, AdError error)
            {
            }

            @Override
            public void onAdClicked(Ad ad)
            {
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
            }

            @Override
            public void onMediaDownloaded(Ad ad)
            {
            }
        });
        // loadAd returns at once. The banner is added later, only when onAdLoaded fires.
        bannerAd.loadAd();
    }
}
