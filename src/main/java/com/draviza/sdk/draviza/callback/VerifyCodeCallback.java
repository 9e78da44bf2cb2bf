package com.draviza.sdk.draviza.callback;

/**
 * Answers with the bound phone (empty when none) and a token for binding one.
 */
public interface VerifyCodeCallback extends ErrorCallback {
    void onSuccess(String phone, String validatedToken);
}
