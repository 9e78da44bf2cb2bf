package com.draviza.sdk.draviza.callback;

/**
 * Answers the binding of a phone.
 */
public interface BindPhoneCallback extends ErrorCallback {
    void onSuccess();
}
