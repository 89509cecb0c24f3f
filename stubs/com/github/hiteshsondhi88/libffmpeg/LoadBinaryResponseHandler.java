package com.github.hiteshsondhi88.libffmpeg;

/**
 * Replacement for FFmpegAndroid's LoadBinaryResponseHandler, written for this app: onFinish
 * follows onFailure or onSuccess.
 */
public interface LoadBinaryResponseHandler {

    void onFailure();

    void onSuccess();

    void onFinish();
}
