/*
 * Application subclass that sets up process-wide services at startup and holds state that screens
 * share through the static instance: the chosen image paths, the FFmpeg handle and layout flags.
 * onCreate stores the instance first, so getInstance returns null until it has run. It then loads
 * the FFmpeg binary, starts the ad library and AndroidNetworking with an OkHttp client that runs
 * AuthInterceptor on network requests, and initializes push notifications.
 */
package com.velvivel.liteformvmaster;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.androidnetworking.AndroidNetworking;
import com.facebook.ads.AudienceNetworkAds;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.velvivel.liteformvmaster.network.AuthInterceptor;
import com.onesignal.OneSignal;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class MyApp extends Application
{

    public static MyApp instance;
    /**
     * Ordered list of the chosen image paths. ImageAdapter adds and removes entries here and
     * refuses a ninth pick.
     */
    public ArrayList<String> selectedImages = new ArrayList<String>();
    public FFmpeg ffmpeg;
    public boolean isCardLayout = false;
    public boolean isEnabled = true;
    public boolean isBusy = false;
    public boolean adPending = true;

    public static MyApp getInstance()
    {
        return instance;
    }

    /**
     * The load handler's callbacks are all empty, so neither success nor failure of the binary
     * load is reported; only thrown exceptions are printed.
     */
    private void initFFmpeg()
    {
        try {
            this.ffmpeg = FFmpeg.getInstance(this);
            try {
                this.ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } catch (FFmpegNotSupportedException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        instance = this;
        MultiDex.install(this);
        // This call only opens the preferences file; the returned object is discarded.
        getApplicationContext().getSharedPreferences("PhotoVideoLyrics", MODE_PRIVATE);
        initFFmpeg();
        AudienceNetworkAds.initialize(this);

        OkHttpClient okClient = new OkHttpClient()
                .newBuilder()
                .addNetworkInterceptor(new AuthInterceptor())
                .build();
        AndroidNetworking.initialize(getApplicationContext(), okClient);

        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
    }
}
