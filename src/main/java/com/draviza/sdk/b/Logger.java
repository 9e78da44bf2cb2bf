/*
 * Writes any object as a debug line under tag BBGSDK, and null as "null".
 */
package com.draviza.sdk.b;

import android.util.Log;

/**
 * The SDK's log.
 */
public class Logger {
    public static void log(Object message) {
        Log.d("BBGSDK", String.valueOf(message));
    }
}
