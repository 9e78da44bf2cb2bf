package com.draviza.sdk.util;

/**
 * The time left of a wait, counted down in whole seconds.
 */
public class CountdownTimer {

    /**
     * Rounds the wait up to whole seconds, so that the countdown ends on 0 ms: a wait of 59 990 ms
     * starts at 60 s.
     */
    public static Remaining fromWaitTime(long millis) {
        return new Remaining(millis > 0 ? (millis + 999) / 1000 * 1000 : millis);
    }

    public static class Remaining {
        private long millis;

        Remaining(long millis) {
            this.millis = millis;
        }

        /**
         * The whole seconds left, rounded down.
         */
        public int getSeconds() {
            return (int) (millis / 1000);
        }

        public long getMillis() {
            return millis;
        }

        public void addMillis(long delta) {
            millis += delta;
        }
    }
}
