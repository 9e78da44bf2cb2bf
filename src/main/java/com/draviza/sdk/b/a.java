package com.draviza.sdk.b;

import android.util.Log;

/**
 * The SDK's log.
 */
public class a {
    public static void a(Object message) {
        Log.d("BBGSDK", String.valueOf(message));
    }
}
