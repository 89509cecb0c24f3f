package com.velvivel.liteformvmaster.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** The download client's interceptor. Nothing in the app names a credential, so each request goes on unchanged. */
public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Failures from the chain reach the caller unchanged.
        return chain.proceed(chain.request());
    }
}
