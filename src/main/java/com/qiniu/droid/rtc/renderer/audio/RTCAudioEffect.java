/*
 * Wraps one native audio effect, addressed by a long handle, and forwards ID, file path, start
 * position and loop count calls to native methods. Every instance call checks the handle while
 * holding this object's lock. Once release has zeroed the handle, getters return 0 or null and
 * setters do nothing, and each such call logs an error. The mixer that created the effect destroys
 * the native effect before calling release, because release here only clears the Java field.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioEffect;
import com.qiniu.droid.rtc.utils.RtcLogger;

public class RTCAudioEffect implements QNAudioEffect {

    /**
     * Package-private so the owning mixer can pass it to its native destroy call; 0 means released
     * or never created.
     */
    long nativeHandle;

    public RTCAudioEffect(long handle) {
        nativeHandle = handle;
    }

    /**
     * Setting the field to 0 frees nothing natively, so the native effect must already be
     * destroyed by its owner.
     */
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
                // 0 is the fallback for a released effect, so callers cannot tell it apart from a
                // real ID of 0.
                return 0;
            }
            return nativeGetID(nativeHandle);
        }
    }

    @Override
    public String getFilePath() {
        synchronized (this) {
            if (!isHandleValid()) {
                return null;
            }
            return nativeGetFilePath(nativeHandle);
        }
    }

    @Override
    public synchronized void setStartPosition(long position) {
        if (!isHandleValid()) {
            return;
        }

        nativeSetStartPosition(nativeHandle, position);
    }

    @Override
    public synchronized long getStartPosition() {
        if (!isHandleValid()) {
            return 0;
        }
        return nativeGetStartPosition(nativeHandle);
    }

    @Override
    public synchronized void setLoopCount(int loopCount) {
        if (!isHandleValid()) {
            return;
        }

        nativeSetLoopCount(nativeHandle, loopCount);
    }

    @Override
    public int getLoopCount() {
        synchronized (this) {
            if (!isHandleValid()) {
                return 0;
            }
            return nativeGetLoopCount(nativeHandle);
        }
    }

    /**
     * Static and handle-free, so it works before any effect exists or after release.
     */
    public static long getDuration(String filepath) {
        return nativeGetDuration(filepath);
    }

    /**
     * Not synchronized itself; every caller already holds this object's lock, so the check and the
     * native call that follows see the same handle.
     */
    private boolean isHandleValid() {
        if (nativeHandle != 0) {
            return true;
        }
        RtcLogger.error("Invalid native handle " + this + "; check !!!");
        return false;
    }

    private native int nativeGetID(long handle);

    private native String nativeGetFilePath(long handle);

    private native void nativeSetStartPosition(long handle, long position);

    private native long nativeGetStartPosition(long handle);

    private native void nativeSetLoopCount(long handle, int loopCount);

    private native int nativeGetLoopCount(long handle);

    private static native long nativeGetDuration(String filepath);

}
