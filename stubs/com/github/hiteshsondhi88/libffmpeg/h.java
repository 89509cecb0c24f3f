package com.github.hiteshsondhi88.libffmpeg;

/**
 * Replacement for FFmpegAndroid's LoadBinaryResponseHandler, written for this app:
 * {@code a()} is onFailure, {@code b()} is onSuccess, and onFinish follows either.
 */
public interface h {

    void a();

    void b();

    void onFinish();
}
