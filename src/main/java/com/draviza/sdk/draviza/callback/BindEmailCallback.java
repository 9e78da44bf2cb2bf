package com.draviza.sdk.draviza.callback;

/**
 * Answers the binding of an email.
 */
public interface BindEmailCallback extends ErrorCallback {
    void onSuccess();
}
