package com.draviza.sdk.api;

import android.content.Context;

import com.draviza.sdk.common.a.CreateOrderCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * The billing server's order creation.
 */
public class OrderApi {
    private static final OrderApi INSTANCE = new OrderApi();

    public static OrderApi getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the order: CreateOrderSuccess with its number, then CreateOrderWebSuccess with the
     * server's message when the number is given; CreateOrderFail with the server's code and message.
     */
    public void createOrder(Context context, Map<String, String> params, final CreateOrderCallback callback) {
        AccountApi.getInstance().post(context, "createOrder", params, new AccountApi.Reply(null) {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                String orderNum = data.optString("orderNum");
                callback.CreateOrderSuccess(orderNum);
                if (!"".equals(orderNum)) {
                    callback.CreateOrderWebSuccess(msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.CreateOrderFail(code, msg);
            }
        });
    }
}
