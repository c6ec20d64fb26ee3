package com.jalrodex.appyingy.taskutils;

import android.os.SystemClock;

/**
 * Guards against a double tap: a click that comes less than MIN_CLICK_INTERVAL after the last
 * accepted click is reported as fast, and only accepted clicks move the reference time.
 */
public class AgreementUtils {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isClickBlocked() {
        return isFastClick();
    }
}
