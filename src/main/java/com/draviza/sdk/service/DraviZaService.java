/*
 * Started service that posts one payment result per start to the paymentResult path, reading the
 * five fields from Intent extras. Each start is stopped by its own startId once its answer is
 * published.
 */
package com.draviza.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.draviza.sdk.api.AccountApi;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.event.EventPublisher;

import org.json.JSONObject;

/**
 * Reports a payment's result to the server for the action "handle_payment_result_action" and
 * publishes the server's answer: event 7 when paid, event 8 when not, each with a ResultModel.
 */
public class DraviZaService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or any other action is stopped at once; stopSelf(startId) stops the
        // service only if no later start has arrived.
        if (intent == null || !"handle_payment_result_action".equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // An absent extra is null and is sent as an empty field by AccountApi.
        AccountApi.getInstance().post(this, "paymentResult", AccountApi.params(
                "orderNum", intent.getStringExtra("orderNum"),
                "payResult", intent.getStringExtra("payResult"),
                "payToken", intent.getStringExtra("payToken"),
                "signature", intent.getStringExtra("signature"),
                "channelOrderNum", intent.getStringExtra("channelOrderNum")), new AccountApi.Reply(null) {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                publish(7, 0, msg, startId);
            }

            // Overridden, so the null ErrorCallback is never used; a network failure arrives with
            // code -1.
            @Override
            public void onError(int code, String msg) {
                publish(8, code, msg, startId);
            }
        });
        // Not sticky, so a killed service is not restarted with a null intent to retry.
        return START_NOT_STICKY;
    }

    private void publish(int event, int code, String msg, int startId) {
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(code);
        resultModel.setMsg(msg);
        EventPublisher.instance().publish(event, resultModel);
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
