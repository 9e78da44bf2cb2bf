/*
 * Reads the SDK's private preferences file "draviza_pay" for the stored role and the stored
 * payment results, reading afresh on every call.
 */
package com.draviza.sdk.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.b.Logger;
import com.draviza.sdk.pay.PaymentResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The SDK's stored pay state, in its SharedPreferences.
 */
public class PayStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("draviza_pay", Context.MODE_PRIVATE);
    }

    /**
     * The stored role, or null when none is stored.
     */
    public static RoleInfo getRoleInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        // role_id alone decides presence; the other three fields default to empty strings when
        // absent.
        if (!prefs.contains("role_id")) {
            return null;
        }
        return new RoleInfo(prefs.getString("role_id", ""), prefs.getString("role_name", ""),
                prefs.getString("zone_id", ""), prefs.getString("zone_name", ""));
    }

    /**
     * The stored payment results still to be reported, a JSON array under "payment_results".
     */
    public static ArrayList<PaymentResult> getPaymentResults(Context context) {
        ArrayList<PaymentResult> results = new ArrayList<>();
        try {
            // A missing key reads as "[]", giving an empty list; missing fields in an entry become
            // empty strings.
            JSONArray stored = new JSONArray(prefs(context).getString("payment_results", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject result = stored.getJSONObject(i);
                results.add(new PaymentResult(result.optString("orderNum"), result.optString("payResult"),
                        result.optString("payToken"), result.optString("signature"),
                        result.optString("channelOrderNum")));
            }
        } catch (JSONException e) {
            // Malformed JSON or a non-object element stops parsing; entries read before it are
            // still returned, so the result may be partial.
            Logger.log(e);
        }
        return results;
    }
}
