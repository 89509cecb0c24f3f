package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

/**
 * Replacement for Fast Android Networking's entry point (AndroidNetworking), which is not served:
 * written for this app with the members its callers use, doing the work with OkHttp.
 * {@code initialize} keeps the client downloads go through; {@code download} starts building a
 * download request.
 */
public class AndroidNetworking {

    private static OkHttpClient client;

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /** The client given at initialisation, or a plain one when none was given. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
