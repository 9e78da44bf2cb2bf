/*
 * Singleton client for the account server, whose transport OrderApi and DraviZaService also reuse.
 * Each public call packs its arguments with params and picks a path. It wraps the caller's
 * callback in a Reply whose onSuccess pulls the needed fields out of data, while the inherited
 * onError forwards to the same callback. post reads the URL and error text from resources, then
 * starts a worker thread where request sends the form and the reply is parsed. The outcome is
 * posted through the one shared main-thread Handler.
 */
package com.draviza.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draviza.sdk.R;
import com.draviza.sdk.draviza.callback.BindEmailCallback;
import com.draviza.sdk.draviza.callback.BindPhoneCallback;
import com.draviza.sdk.draviza.callback.ErrorCallback;
import com.draviza.sdk.draviza.callback.ForgetPasswordCallback;
import com.draviza.sdk.draviza.callback.PasswordChangeCallback;
import com.draviza.sdk.draviza.callback.RegisterVerifyCallback;
import com.draviza.sdk.draviza.callback.ValidatedTokenCallback;
import com.draviza.sdk.draviza.callback.VerifyCodeCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The account server's calls. Each is a form POST to the server URL setting plus its path, answered
 * with {"code":0,"msg":"…","data":{…}}: code 0 calls onSuccess with the data, any other code
 * onError with the server's code and message. The request runs off the main thread and the
 * callback on it.
 */
public class AccountApi {
    /** The code of an answer that never came or could not be read. */
    public static final int NETWORK_ERROR = -1;

    private static final AccountApi INSTANCE = new AccountApi();

    /**
     * Bound to the main looper explicitly, so it works whichever thread first loads the class; it
     * is the only state every call shares.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AccountApi getInstance() {
        return INSTANCE;
    }

    public void forgetPassword(Context context, String email, String account, final ForgetPasswordCallback callback) {
        // Only the server's message reaches the caller; the data object is ignored.
        post(context, "forgetPassword", params("email", email, "account", account), new Reply(callback) {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                callback.onSuccess(msg);
            }
        });
    }

    public void changePassword(Context context, String oldPassword, String newPassword, String validatedToken,
                               final PasswordChangeCallback callback) {
        post(context, "changePassword", params("oldPassword", oldPassword, "newPassword", newPassword,
                "validatedToken", validatedToken), new Reply(callback) {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                callback.onSuccess(msg);
            }
        });
    }

    public void fetchBoundPhone(Context context, final VerifyCodeCallback callback) {
        // Sends an empty form; optString turns a missing phone or token into an empty string.
        post(context, "boundPhone", params(), new Reply(callback) {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                callback.onSuccess(data.optString("phone"), data.optString("validatedToken"));
            }
        });
    }

    public void sendBindPhoneCode(Context context, String phone, String areaCode, RegisterVerifyCallback callback) {
        // The four send calls differ only in path and fields; sendCode maps each answer the same
        // way.
        sendCode(context, "sendBindPhoneCode", params("phone", phone, "areaCode", areaCode), callback);
    }

    public void sendVerifyPhoneCode(Context context, String phone, String areaCode, RegisterVerifyCallback callback) {
        sendCode(context, "sendVerifyPhoneCode", params("phone", phone, "areaCode", areaCode), callback);
    }

    public void sendBindEmailCode(Context context, String email, String validatedToken, RegisterVerifyCallback callback) {
        sendCode(context, "sendBindEmailCode", params("email", email, "validatedToken", validatedToken), callback);
    }

    public void sendVerifyEmailCode(Context context, String email, RegisterVerifyCallback callback) {
        sendCode(context, "sendVerifyEmailCode", params("email", email), callback);
    }

    public void bindPhone(Context context, String phone, String areaCode, String code, String validatedToken,
                          final BindPhoneCallback callback) {
        // Success carries nothing back; the callback only learns that binding worked.
        post(context, "bindPhone", params("phone", phone, "areaCode", areaCode, "code", code,
                "validatedToken", validatedToken), new Reply(callback) {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                callback.onSuccess();
            }
        });
    }

    public void bindEmail(Context context, String email, String code, String validatedToken,
                          final BindEmailCallback callback) {
        post(context, "bindEmail", params("email", email, "code", code, "validatedToken", validatedToken),
                new Reply(callback) {
                    @Override
                    public void onSuccess(JSONObject data, String msg) {
                        callback.onSuccess();
                    }
                });
    }

    public void verifyPhone(Context context, String phone, String code, ValidatedTokenCallback callback) {
        // Both verify calls share verify, which returns the validatedToken of the answer.
        verify(context, "verifyPhone", params("phone", phone, "code", code), callback);
    }

    public void verifyEmail(Context context, String email, String code, ValidatedTokenCallback callback) {
        verify(context, "verifyEmail", params("email", email, "code", code), callback);
    }

    private void sendCode(Context context, String path, Map<String, String> params, final RegisterVerifyCallback callback) {
        post(context, path, params, new Reply(callback) {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                // Yields an empty string when the answer has no registerToken.
                callback.onSuccess(data.optString("registerToken"));
            }
        });
    }

    private void verify(Context context, String path, Map<String, String> params, final ValidatedTokenCallback callback) {
        post(context, path, params, new Reply(callback) {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                callback.onSuccess(data.optString("validatedToken"));
            }
        });
    }

    public static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Sends the form to the server's path off the main thread and answers the reply on it.
     */
    public void post(Context context, String path, final Map<String, String> params, final Reply reply) {
        // Both resource strings are read here on the calling thread, so the worker holds only
        // strings; the path is appended directly to the URL setting with no separator added.
        final String url = context.getString(R.string.bbg_server_url) + path;
        final String networkError = context.getString(R.string.bbg_tips_network_error);
        // A new thread per call, with no queue, so concurrent calls may finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    // The request and JSON parsing happen on the worker; only the parsed object
                    // crosses to the main thread.
                    final JSONObject json = new JSONObject(request(url, params));
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            // An answer without a usable code is treated as an error with code -1,
                            // the same code as a failed request, but it keeps the server's msg.
                            int code = json.optInt("code", NETWORK_ERROR);
                            JSONObject data = json.optJSONObject("data");
                            if (code == 0) {
                                // A missing or non-object data becomes an empty object, so every
                                // onSuccess can call optString on it without a null check.
                                reply.onSuccess(data == null ? new JSONObject() : data, json.optString("msg"));
                            } else {
                                reply.onError(code, json.optString("msg"));
                            }
                        }
                    };
                } catch (IOException | JSONException e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            reply.onError(NETWORK_ERROR, networkError);
                        }
                    };
                }
                // Both outcomes reach the callback only through the main-thread Handler, so UI
                // code may run in it.
                mainHandler.post(answer);
            }
        }).start();
    }

    private static String request(String url, Map<String, String> params) throws IOException {
        // Builds the body in the map's iteration order, which HashMap does not tie to insertion
        // order; e.g. email "a b@x" is sent as email=a+b%40x.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty field rather than dropped.
            String value = param.getValue() == null ? "" : param.getValue();
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each timeout is 15 seconds, so a stalled server fails after about 15 s to connect,
            // or 15 s on any read that stalls.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole body in 4096-byte chunks before decoding, so a multi-byte UTF-8
            // character split across chunks still decodes intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on any IOException, releasing the connection either way.
            connection.disconnect();
        }
    }

    /**
     * The answer to one call: the data and message on success, the code and message else.
     */
    public abstract static class Reply {
        /**
         * May be null only when the subclass overrides onError, as OrderApi and DraviZaService do;
         * otherwise an error would throw NullPointerException.
         */
        private final ErrorCallback errorCallback;

        public Reply(ErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
        }

        /**
         * data is never null here, since post substitutes an empty object.
         */
        public abstract void onSuccess(JSONObject data, String msg);

        public void onError(int code, String msg) {
            errorCallback.onError(code, msg);
        }
    }
}
