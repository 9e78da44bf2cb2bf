package com.draviza.sdk.draviza.callback;

/**
 * Answers a sent verification code with the token of that sending.
 */
public interface RegisterVerifyCallback extends ErrorCallback {
    void onSuccess(String registerToken);
}
