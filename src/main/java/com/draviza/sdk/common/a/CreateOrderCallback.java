package com.draviza.sdk.common.a;

/**
 * Answers an order creation: its order number, then the server's message when that number is
 * given, or the server's error.
 */
public interface CreateOrderCallback {
    void CreateOrderWebSuccess(String msg);

    void CreateOrderSuccess(String msg);

    void CreateOrderFail(int code, String msg);
}
