/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.core): its quality reports go to Qiniu's
 * servers in the real SDK; here each one is logged under the tag QNRTCNative.
 */
package com.qiniu.droid.rtc.core;

import android.util.Log;

import com.qiniu.droid.rtc.qos.PlatformEvent;

public final class QNRTCNative {
    public static final String TAG = "QNRTCNative";

    public static void reportEvent(PlatformEvent.PlatformEventType type, Object event) {
        Log.i(TAG, type + " " + event);
    }
}
