package com.draviza.sdk.api.model;

/**
 * The result that an event hands to the game: a status code (0 for success) and a message.
 */
public class ResultModel {
    private int statusCode;
    private String msg;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
