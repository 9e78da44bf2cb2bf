package com.draviza.sdk.draviza.callback;

/**
 * Answers a verified code with the token that lets the next screen change the account.
 */
public interface ValidatedTokenCallback extends ErrorCallback {
    void onSuccess(String validatedToken);
}
