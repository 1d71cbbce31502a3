/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.core): the renderer's shared parts. There is
 * no GL here: the EGL context is a plain token, and callbacks run on the main looper.
 */
package com.qiniu.droid.rtc.core;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNRenderView;

public final class RenderHelper {
    private static final Object EGL_CONTEXT = new Object();

    public static Object getEglContext() {
        return EGL_CONTEXT;
    }

    public static Handler getCallbackHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static void attachRenderView(QNRenderView renderView) {
    }
}
