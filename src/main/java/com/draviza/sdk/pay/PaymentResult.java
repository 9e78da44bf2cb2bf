/*
 * Immutable record of one payment report, built by PayStore from stored JSON whose keys match the
 * field names, the same names DraviZaService posts as form fields.
 */
package com.draviza.sdk.pay;

/**
 * A payment whose result is still to be reported to the server.
 */
public class PaymentResult {
    private final String orderNum;
    private final String payResult;
    private final String payToken;
    private final String signature;
    private final String channelOrderNum;

    /**
     * Values are kept as given; PayStore passes empty strings, never null, for missing keys.
     */
    public PaymentResult(String orderNum, String payResult, String payToken, String signature, String channelOrderNum) {
        this.orderNum = orderNum;
        this.payResult = payResult;
        this.payToken = payToken;
        this.signature = signature;
        this.channelOrderNum = channelOrderNum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPayResult() {
        return payResult;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getChannelOrderNum() {
        return channelOrderNum;
    }
}
