package com.velvivel.api;

import c.c.d.f;
import c.c.d.g;

import e.m;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiClient {

    private static m retrofit = null;
    static f gson = new g()
            .b()
            .a();
    static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

    public static m getRetrofit() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClientBuilder.addInterceptor(logging);
        httpClientBuilder.connectTimeout(120, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(120, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(120, TimeUnit.SECONDS);
        if (retrofit == null) {
            retrofit = new m.b_2()
                    .a("http://api.example/app/")
                    .a(e.p.a.a.a(gson))
                    .a(httpClientBuilder.build())
                    .a();
        }
        return retrofit;
    }

}
