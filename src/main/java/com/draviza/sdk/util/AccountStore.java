package com.draviza.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.draviza.sdk.api.model.RegisterVerify;

/**
 * The account screens' stored state, in the SDK's SharedPreferences.
 */
public class AccountStore {
    private static final String PREFS = "draviza_account";
    private static final String REGION_LIST = "region_list";
    private static final String REGISTER_TOKEN = "register_token";
    private static final String REGISTER_SEND_TIME = "register_send_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored region list, one "Country +code" entry a line, or null when none is stored.
     */
    public static String[] getRegionList(Context context) {
        String regions = prefs(context).getString(REGION_LIST, null);
        return regions == null ? null : regions.split("\n");
    }

    /**
     * The last sent verification code, or null when none was sent.
     */
    public static RegisterVerify getRegisterVerify(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString(REGISTER_TOKEN, null);
        return token == null ? null : new RegisterVerify(token, prefs.getLong(REGISTER_SEND_TIME, 0));
    }

    public static void saveRegisterVerify(Context context, RegisterVerify registerVerify) {
        prefs(context).edit()
                .putString(REGISTER_TOKEN, registerVerify.getRegisterToken())
                .putLong(REGISTER_SEND_TIME, registerVerify.getSendTime())
                .apply();
    }
}
