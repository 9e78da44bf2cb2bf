package com.draviza.sdk;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.pay.web.WebPayActivity;
import com.draviza.sdk.service.DraviZaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay screen and the payment service, started by Intents as a game starts them; their results
 * reach the game's subscriber.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends ServerTest {
    private final List<ResultModel> notPaid = new ArrayList<>();

    @Before
    public void subscribe() {
        EventPublisher.instance().subscribe(8, (event, data) -> notPaid.add((ResultModel) data));
    }

    private WebPayActivity startPay(SDKParams params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPayActivity.class).putExtra("sdk_params", params);
        return Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
    }

    @Test
    public void payCreatesTheOrderShowsTheGivenPageAndReportsItOnLeaving() throws Exception {
        SDKParams params = new SDKParams();
        params.put("cp_order_id", "cp-1");
        params.put("product_id", "gem_100");
        params.put("web_url", "https://pay.example/cp-1");
        WebPayActivity activity = startPay(params);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        await(() -> decor.getChildCount() > 1);
        WebView webView = (WebView) ((ViewGroup) decor.getChildAt(1)).getChildAt(0);
        assertEquals("https://pay.example/cp-1", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getWebViewClient());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.onBackPressed();
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("handle_payment_result_action", report.getAction());
        assertTrue(report.getStringExtra("orderNum").startsWith("O"));
        assertTrue(activity.isFinishing());
        assertTrue(notPaid.isEmpty());

        params.remove("product_id");
        activity = startPay(params);

        assertTrue(activity.isFinishing());
        assertEquals(50001, notPaid.get(0).getStatusCode());
        assertEquals("SDKParamKey.PRODUCT_ID can't be null", notPaid.get(0).getMsg());
    }

    @Test
    public void paymentResultIsReportedAndTheUnpaidAnswerPublished() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraviZaService.class)
                .setAction("handle_payment_result_action").putExtra("orderNum", "O1").putExtra("payResult", "0")
                .putExtra("payToken", "t").putExtra("signature", "s").putExtra("channelOrderNum", "c1");
        Robolectric.buildService(DraviZaService.class, intent).create().startCommand(0, 1);

        await(() -> !notPaid.isEmpty());
        assertEquals(2001, notPaid.get(0).getStatusCode());
        assertEquals("The order O1 is not paid", notPaid.get(0).getMsg());
    }
}
