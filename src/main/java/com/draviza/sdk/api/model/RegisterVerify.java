package com.draviza.sdk.api.model;

/**
 * A sent verification code: its token and when it was sent, which starts a 60-second wait before
 * another code may be asked for.
 */
public class RegisterVerify {
    public static final long WAIT_MILLIS = 60000L;

    private final String registerToken;
    private final long sendTime;

    public RegisterVerify(String registerToken) {
        this(registerToken, System.currentTimeMillis());
    }

    public RegisterVerify(String registerToken, long sendTime) {
        this.registerToken = registerToken;
        this.sendTime = sendTime;
    }

    public String getRegisterToken() {
        return registerToken;
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * The milliseconds left of the wait, zero or less once it is over.
     */
    public long getWaitTime() {
        return sendTime + WAIT_MILLIS - System.currentTimeMillis();
    }

    /**
     * True when the wait is over and a new code may be asked for.
     */
    public boolean newVerify() {
        return getWaitTime() <= 0;
    }
}
