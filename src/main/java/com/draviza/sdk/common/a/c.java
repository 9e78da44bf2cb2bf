package com.draviza.sdk.common.a;

/**
 * Answers an order creation: its order number, then its pay page when the server gives one, or
 * the server's error.
 */
public interface c {
    void CreateOrderWebSuccess(String msg);

    void CreateOrderSuccess(String msg);

    void CreateOrderFail(int code, String msg);
}
