package com.draviza.sdk.draviza.callback;

/**
 * Answers a forget password request with the server's message.
 */
public interface ForgetPasswordCallback extends ErrorCallback {
    void onSuccess(String message);
}
