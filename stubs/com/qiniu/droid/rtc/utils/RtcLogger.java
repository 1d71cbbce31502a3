/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.utils): the SDK's log, written to Android's
 * log under the tag QNRTC.
 */
package com.qiniu.droid.rtc.utils;

import android.util.Log;

public final class RtcLogger {
    public static final String TAG = "QNRTC";

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
