package c.a;

import android.content.Context;

import c.a.c.a.b;
import okhttp3.OkHttpClient;

/**
 * Replacement for Fast Android Networking's entry point (AndroidNetworking), which is not served:
 * written for this app with the members its callers use, doing the work with OkHttp.
 * {@code a(Context, OkHttpClient)} keeps the client downloads go through;
 * {@code a(url, dirPath, fileName)} starts building a download request.
 */
public class a {

    private static OkHttpClient client;

    /** AndroidNetworking.initialize(context, okHttpClient). */
    public static void a(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** AndroidNetworking.download(url, dirPath, fileName). */
    public static b a(String url, String dirPath, String fileName) {
        return new b(url, dirPath, fileName);
    }

    /** The client given at initialisation, or a plain one when none was given. */
    public static synchronized OkHttpClient a() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
