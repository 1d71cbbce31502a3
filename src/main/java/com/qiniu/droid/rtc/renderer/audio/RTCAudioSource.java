/*
 * Holds the native handle of one audio source created by the source mixer and exposes only its ID,
 * read under this object's lock. After release zeroes the handle, getID logs an error and returns
 * 0; the native source itself is destroyed by the mixer before release is called.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioSource;
import com.qiniu.droid.rtc.utils.RtcLogger;

public class RTCAudioSource implements QNAudioSource {

    /**
     * Package-private so RTCAudioSourceMixer can pass it to its native destroy call.
     */
    long nativeHandle;

    public RTCAudioSource(long handle) {
        nativeHandle = handle;
    }

    public final synchronized void release() {
        if (!isHandleValid()) {
            return;
        }

        nativeHandle = 0;
    }

    @Override
    public int getID() {
        synchronized (this) {
            if (!isHandleValid()) {
                return 0;
            }
            return nativeGetID(nativeHandle);
        }
    }

    private boolean isHandleValid() {
        if (nativeHandle != 0) {
            return true;
        }
        RtcLogger.error("Invalid native handle " + this + "; check !!!");
        return false;
    }

    private native int nativeGetID(long handle);
}
