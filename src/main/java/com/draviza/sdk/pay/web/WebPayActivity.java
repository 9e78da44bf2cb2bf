/*
 * Runs an in-app purchase through a web page. onCreate reads the SDKParams extra, initPay checks
 * it and copies it into fields, createOrder sends those fields to OrderApi, and the web-order
 * success callback lays a full-screen WebView showing webUrl over the window. Errors go out
 * through EventPublisher as event 8 and success as event 7, and each of these paths then finishes
 * the activity. Order data reaches DraviZaService as intents built from a PaymentResult's fields.
 */
package com.draviza.sdk.pay.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draviza.sdk.R;
import com.draviza.sdk.api.OrderApi;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.b.Logger;
import com.draviza.sdk.c.LoadingDialog;
import com.draviza.sdk.c.PayStore;
import com.draviza.sdk.c.TimeFormat;
import com.draviza.sdk.common.a.CreateOrderCallback;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.pay.PaymentResult;
import com.draviza.sdk.service.DraviZaService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebPayActivity extends Activity {

    /**
     * Stays null until goToWebView runs, which happens only after the web-order callback.
     */
    private WebView webView;

    private String notifyUrl;

    /**
     * Filled once by initPay and read by createOrder. The callback info is sent to the server
     * under the key attach.
     */
    private String mCallbackInfo, mCpOrderId, mProductId, mProductName;
    private String roleId, roleName, serverId, serverName;

    /**
     * Set only by CreateOrderSuccess. It stays null until then, and onBackPressed forwards
     * whatever value it holds.
     */
    private String orderNum;
    private String webUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, and goToWebView later
        // adds views to the decor view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SDKParams sdkParams = (SDKParams) getIntent().getSerializableExtra("sdk_params");
        initPay(sdkParams);
    }

    /**
     * init data
     */
    private void initPay(SDKParams sdkParams) {
        final String cpOrderId = sdkParams.get("cp_order_id", "");
        final String productId = sdkParams.get("product_id", "");

        // SDKParams.get falls back to an empty string, so a missing key also lands here.
        // payParamError reports status 50001 and finishes, so no order request is sent.
        if ("".equals(cpOrderId)) {
            Logger.log("SDKParamKey.CP_ORDER_ID can't be null");
            payParamError("SDKParamKey.CP_ORDER_ID can't be null");
            finish();
            return;
        }

        if ("".equals(productId)) {
            Logger.log("SDKParamKey.PRODUCT_ID can't be null");
            payParamError("SDKParamKey.PRODUCT_ID can't be null");
            finish();
            return;
        }

        // These keys are optional. Each defaults to an empty string and is passed on without
        // checks.
        webUrl = sdkParams.get("web_url", "");

        notifyUrl = sdkParams.get("notify_url", "");

        mCallbackInfo = sdkParams.get("callback_info", "");

        mProductName = sdkParams.get("product_name", "");

        roleId = sdkParams.get("role_id", "");
        roleName = sdkParams.get("role_name", "");

        serverId = sdkParams.get("zone_id", "");
        serverName = sdkParams.get("zone_name", "");

        mCpOrderId = cpOrderId;
        mProductId = productId;

        createOrder();
    }

    private void createOrder() {
        LoadingDialog.getInstance().show(this, getString(R.string.bbg_tips_order_creating));

        Map<String, String> params = new HashMap<>();

        params.put("attach", mCallbackInfo);

        params.put("cpOrderNum", mCpOrderId);

        params.put("notifyUrl", notifyUrl);

        params.put("productId", mProductId);

        params.put("productType", "inapp");

        // The local device time at the moment the request is built.
        params.put("outCreateTime", TimeFormat.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

        // Currency and amount are always sent as empty strings.
        params.put("payCurrency", "");

        params.put("payMoney", "");

        // Role data from the params is used only when both role_id and zone_id are non-empty. For
        // example, role_id "r1" with an empty zone_id falls through to the stored RoleInfo. If
        // PayStore returns null, all four role keys are left out of the map.
        if(!"".equals(roleId) && !"".equals(serverId)) {
            params.put("roleId", roleId);
            params.put("roleName", roleName);
            params.put("serverId", serverId);
            params.put("serverName", serverName);
        } else {
            final RoleInfo roleInfo = PayStore.getRoleInfo(this);

            if (roleInfo != null) {
                params.put("roleId", roleInfo.getRoleId());
                params.put("roleName", roleInfo.getRoleName());
                params.put("serverId", roleInfo.getZoneId());
                params.put("serverName", roleInfo.getZoneName());
            }
        }

        OrderApi.getInstance().createOrder(this, params, new CreateOrderCallback() {
            @Override
            public void CreateOrderWebSuccess(String msg) {
                // Besides the error paths, this is the only callback that dismisses the loading
                // dialog before the page is shown.
                LoadingDialog.getInstance().dismiss();
                goToWebView();
            }

            @Override
            public void CreateOrderSuccess(String msg) {
                orderNum = msg;
                // A null or empty order number counts as a failure and ends the activity with code
                // 510024.
                if (orderNum == null || "".equals(orderNum)) {
                    payError(510024, "Create Order Exception");
                }

            }

            @Override
            public void CreateOrderFail(int code, String msg) {
                // The server's code and message are passed through unchanged.
                payError(code, msg);
            }
        });
    }

    public void goToWebView() {
        // The decor view is a FrameLayout. Adding the layout with MATCH_PARENT covers the whole
        // window, with a black background behind the page.
        FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);

        webView.loadUrl(webUrl);

        // A height of 0 with a weight of 1 gives the WebView all of the LinearLayout's vertical
        // space.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        linearLayout.addView(webView, webParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        frameLayout.addView(linearLayout, params);
    }

    private void payParamError(String msg) {
        LoadingDialog.getInstance().dismiss();
        Log.d("BBGSDK", "Google in app payParamError: " + msg);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(50001);
        resultModel.setMsg(msg);
        // Errors and cancels share event 8. Only paySuccess publishes event 7, with status 0.
        EventPublisher.instance().publish(8, resultModel);
        finish();
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WebPayActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Used both for create-order failures and for an empty order number.
     */
    private void payError(int code, String msg) {
        LoadingDialog.getInstance().dismiss();
        Log.d("BBGSDK", "Google in app billing Error: " + msg);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(code);
        resultModel.setMsg(msg);
        EventPublisher.instance().publish(8, resultModel);
        finish();
    }

    private void payCancel(int code, String msg) {
        LoadingDialog.getInstance().dismiss();
        Log.d("BBGSDK", "Google in app billing cancel: " + msg);
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(code);
        resultModel.setMsg(msg);
        EventPublisher.instance().publish(8, resultModel);
        finish();
    }

    private void paySuccess() {
        LoadingDialog.getInstance().dismiss();
        ResultModel resultModel = new ResultModel();
        resultModel.setStatusCode(0);
        resultModel.setMsg("Google Pay success");
        EventPublisher.instance().publish(7, resultModel);
        finish();
    }

    /**
     * handle Payment Result
     */
    private void handlePaymentResult() {
        // Starts the service once for each stored result. A null or empty list does nothing.
        ArrayList<PaymentResult> paymentResults = PayStore.getPaymentResults(getApplicationContext());
        if (paymentResults != null && paymentResults.size() > 0) {
            for (int i = 0; i < paymentResults.size(); i++) {
                startPaymentService(paymentResults.get(i));
            }
        }
    }

    /**
     * Leaving the pay page has the server report the order's result: event 7 when paid, else 8.
     */
    @Override
    public void onBackPressed() {
        // Only orderNum is filled in, and the other fields are empty strings. The intent is sent
        // before super.onBackPressed finishes the activity.
        startPaymentService(new PaymentResult(orderNum, "", "", "", ""));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity that closed before the web view was ever built.
        if (webView != null) {
            // A blank page is loaded before destroy to stop the current page. clearCache(false)
            // clears only the in-memory cache and leaves the disk files in place.
            webView.loadUrl("about:blank");
            webView.clearCache(false);
            webView.destroy();
        }
    }

    private void startPaymentService(PaymentResult paymentResult) {
        // An explicit intent tagged with the action string, carrying each PaymentResult field as a
        // string extra under a fixed key.
        Intent it = new Intent(this, DraviZaService.class);
        it.setAction("handle_payment_result_action");
        it.putExtra("orderNum", paymentResult.getOrderNum());
        it.putExtra("payResult", paymentResult.getPayResult());
        it.putExtra("payToken", paymentResult.getPayToken());
        it.putExtra("signature", paymentResult.getSignature());
        it.putExtra("channelOrderNum", paymentResult.getChannelOrderNum());
        startService(it);
    }
}
