package com.draviza.sdk.draviza.callback;

/**
 * Answers a password change with the server's message.
 */
public interface PasswordChangeCallback extends ErrorCallback {
    void onSuccess(String message);
}
