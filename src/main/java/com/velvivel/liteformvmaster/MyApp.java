package com.velvivel.liteformvmaster;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.github.hiteshsondhi88.libffmpeg.c_2;
import com.github.hiteshsondhi88.libffmpeg.h;
import com.github.hiteshsondhi88.libffmpeg.l.a;
import com.velvivel.liteformvmaster.network.AuthInterceptor;
import com.onesignal.k1;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class MyApp extends Application
{

    public static MyApp instance;
    public ArrayList<String> selectedImages = new ArrayList<String>();
    public c_2 ffmpeg;
    public boolean isCardLayout = false;
    public boolean isEnabled = true;
    public boolean isBusy = false;
    public boolean adPending = true;

    public static MyApp getInstance()
    {
        return instance;
    }

    private void initFFmpeg()
    {
        try {
            this.ffmpeg = c_2.a(this);
            try {
                this.ffmpeg.a(new h() {

                    @Override
                    public void a() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void b() {
                    }
                });
            } catch (a e) {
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
        getApplicationContext().getSharedPreferences("PhotoVideoLyrics", MODE_PRIVATE);
        initFFmpeg();
        AudienceNetworkAds.initialize(this);

        OkHttpClient okClient = new OkHttpClient()
                .newBuilder()
                .addNetworkInterceptor(new AuthInterceptor())
                .build();
        c.a.a.a(getApplicationContext(), okClient);

        k1.p builder = k1.l(this);
        builder.a(k1.b0.Notification);
        builder.a(true);
        builder.a();
    }
}
