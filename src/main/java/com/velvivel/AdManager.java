/*
 * Wraps the Facebook Audience Network SDK in one shared instance that preloads a single
 * interstitial and creates banner views, with keyboard and permission helpers beside it.
 * loadInterstitialAd, also reached through showSplash, must run before showAd can ever display an
 * ad; until then showAd just runs the callback. The interstitial, isLoading and pendingCallback
 * are shared by showInterstitial and the ad listener: a successful show parks the callback, and
 * dismissal runs it and starts the next load.
 */
package com.velvivel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lymaker.velvivel.R;

public class AdManager
{
    /**
     * Created on the first getInstance call, so every caller shares one interstitial and one
     * pending callback.
     */
    private static AdManager instance;
    public InterstitialAd interstitialAd;
    /**
     * Cleared right after its onClosed runs, so a callback fires at most once; a second show
     * before dismissal overwrites the first, which then never runs.
     */
    AdManager.AdCallback pendingCallback;
    /**
     * True from each loadAd call until the listener reports a load or an error; showInterstitial
     * reads it so it does not start a second load.
     */
    boolean isLoading = false;

    public static AdManager getInstance()
    {
        if (instance == null)
            instance = new AdManager();



        return instance;
    }


        public void loadInterstitialAd(final Context context)
        {

            // Each call replaces any earlier ad object, and its listener, with a new one for the
            // placement id in the string resource.
            interstitialAd = new InterstitialAd(context,context.getString(R.string.fb_interstial_ad));

            interstitialAd.loadAd();isLoading = true;


            interstitialAd.setAdListener(new InterstitialAdListener()
        {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
// Interstitial ad displayed callback
            }
            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                // The parked callback runs before the reload, so the caller moves on even if
                // reloading throws.
                try
                {
// Interstitial dismissed callback
                    if (pendingCallback != null) {
                        pendingCallback.onClosed();
                        pendingCallback = null;
                    }


                    interstitialAd.loadAd();isLoading = true;
                }
                catch(Exception e)
                {

                    e.printStackTrace();
                }

            }
            // Clearing the flag lets the next showInterstitial start a fresh load.
            @Override
            public void onError(Ad ad, AdError adError)
            {
// Ad error callback
                isLoading = false;
            }
            @Override
            public void onAdLoaded(Ad ad)
            {
// Interstitial ad is loaded and ready to be displayed
                isLoading = false;
            }
            @Override
            public void onAdClicked(Ad ad)
            {
// Ad clicked callback
            }
            @Override
            public void onLoggingImpression(Ad ad)
            {
// Ad impression logged callback
            }
        });

    }





    public View createBannerView(final Context context)
    {



        // Every call builds a new banner 50 dp high and starts its load; the caller must attach
        // the returned view.
        AdView adView = new AdView(context, context.getString(R.string.fbbanner), AdSize.BANNER_HEIGHT_50);

        adView.loadAd();

        return  adView;

    }

    public View getBannerView(Context context) { return createBannerView(context); }

    public View getAdView(Context context) { return createBannerView(context); }

    public void showKeyboard(Context context) { toggleKeyboard(context); }

    public void showAd(Context context, AdCallback callback) { showInterstitial(context, callback); }

    /** Starts the interstitial preload, so a later showAd finds an ad loaded if one fills. */
    public void showSplash(Context context) { loadInterstitialAd(context); }




    public void toggleKeyboard(Context context)
    {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }



        public void showInterstitial(final Context context,final AdCallback callback)
        {
            try
            {

                // Stored first so the dismissal listener can find it once the ad is shown.
                pendingCallback = callback;

                if(interstitialAd != null)
                {
                    if(interstitialAd.isAdLoaded())
                    {
                        // The callback stays parked here until onInterstitialDismissed runs it.
                        interstitialAd.show();
                    }
                    else {

                        // With no ad ready the caller never waits: a load starts only if none is
                        // running, and the callback runs at once in both branches.
                        if(!isLoading)
                        {
                            interstitialAd.loadAd();isLoading = true;

                            if (pendingCallback != null) {
                                pendingCallback.onClosed();

                                pendingCallback = null;
                            }

                        }
                        else
                        {
                            if (pendingCallback != null) {
                                pendingCallback.onClosed();

                                pendingCallback = null;
                            }
                        }



                    }





                }
                else
                {
                    // interstitialAd stays null until loadInterstitialAd has run.
                    if (pendingCallback != null) {
                        pendingCallback.onClosed();

                        pendingCallback = null;
                    }
                }


            }
            catch(Exception e)
            {
                e.printStackTrace();
            }




        }


    /**
     * Returns true below API 23, where permissions are granted at install, when context or
     * permissions is null, or for an empty list; otherwise it stops at the first permission not
     * granted, so CAMERA granted with RECORD_AUDIO denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null)
        {
            for (String permission : permissions)
            {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        return true;
    }



    public void hideKeyboard(Context context)
    {
        // context must be an Activity for the cast below; with no focused view nothing is hidden.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = ((Activity)context).getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }




    /**
     * Callers implement it as onClosed, onComplete or onAdClosed: each default hands on to the
     * next, so whichever one a caller wrote runs once when the manager calls onClosed.
     */
    public interface AdCallback
    {
        default void onClosed() { onComplete(); }
        default void onComplete() { onAdClosed(); }
        default void onAdClosed() { }
    }

}
