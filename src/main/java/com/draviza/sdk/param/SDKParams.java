package com.draviza.sdk.param;

import java.util.HashMap;

/**
 * The parameters that the game fills for an SDK call, such as "cp_order_id" and "product_id".
 */
public class SDKParams extends HashMap<String, String> {

    public String get(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }
}
