package com.draviza.sdk.draviza.callback;

/**
 * The error half of the account callbacks: the server's code and message, or a network error.
 */
public interface ErrorCallback {
    void onError(int errorCode, String errorMessage);
}
