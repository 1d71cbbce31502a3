/*
 * Controls one native music track through a mixer handle: start with a loop count, stop, pause,
 * resume, seek, volume, start position, current position and publish state. Each call takes this
 * object's lock and checks the handle. If the handle is 0, it logs an error and returns false, 0
 * or nothing. Native progress, state and error callbacks arrive through the listener methods and
 * are reposted to the main looper. Unlike the effect mixer, it owns no child wrappers, so release
 * only zeroes the handle.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNAudioMusicMixer;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioMusicMixerState;
import com.qiniu.droid.rtc.utils.RtcLogger;

public class RTCAudioMusicMixer implements QNAudioMusicMixer, QNAudioMusicMixerListener {

    private final QNAudioMusicMixerListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The constructor leaves this at 0, so every call fails the handle check until the field is
     * assigned.
     */
    public long nativeHandle;

    public RTCAudioMusicMixer(QNAudioMusicMixerListener listener) {
        this.listener = listener;
    }

    /**
     * Zeroing the handle makes every later call return its fallback; nothing is freed natively
     * here.
     */
    public final synchronized void release() {
        if (!isHandleValid()) {
            return;
        }

        nativeHandle = 0;
    }

    @Override
    public boolean start() {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeStart(nativeHandle, 1);
        }
    }

    @Override
    public boolean start(int loopCount) {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeStart(nativeHandle, loopCount);
        }
    }

    @Override
    public boolean stop() {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeStop(nativeHandle);
        }
    }

    @Override
    public boolean pause() {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativePause(nativeHandle);
        }
    }

    @Override
    public boolean resume() {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeResume(nativeHandle);
        }
    }

    @Override
    public boolean seekTo(long position) {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeSeekTo(nativeHandle, position);
        }
    }

    @Override
    public synchronized void setMixingVolume(float volume) {
        if (!isHandleValid()) {
            return;
        }
        nativeSetMusicVolume(nativeHandle, volume);
    }

    @Override
    public float getMixingVolume() {
        synchronized (this) {
            if (!isHandleValid()) {
                return 0;
            }
            return nativeGetMusicVolume(nativeHandle);
        }
    }

    @Override
    public synchronized void setMusicVolume(float volume) {
        if (!isHandleValid()) {
            return;
        }
        nativeSetMusicVolume(nativeHandle, volume);
    }

    @Override
    public float getMusicVolume() {
        synchronized (this) {
            if (!isHandleValid()) {
                return 0;
            }
            return nativeGetMusicVolume(nativeHandle);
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
    public synchronized long getCurrentPosition() {
        if (!isHandleValid()) {
            return 0;
        }
        return nativeGetCurrentPosition(nativeHandle);
    }

    @Override
    public synchronized void setPublishEnabled(boolean enabled) {
        if (!isHandleValid()) {
            return;
        }
        nativeSetPublishEnabled(nativeHandle, enabled);
    }

    @Override
    public boolean isPublishEnabled() {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeIsPublishEnabled(nativeHandle);
        }
    }

    /**
     * Static and independent of any handle, so it can measure a file before the mixer exists.
     */
    public static long getDuration(String filepath) {
        return nativeGetDuration(filepath);
    }

    /**
     * Unlocked; callers inside this class hold the lock, and external callers get only a momentary
     * answer.
     */
    public final boolean isHandleValid() {
        if (nativeHandle != 0) {
            return true;
        }
        RtcLogger.error("Invalid native handle " + this + "; check !!!");
        return false;
    }

    @Override
    public void onMixing(long progress) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onMixing(progress);
            }
        });
    }

    @Override
    public void onStateChanged(QNAudioMusicMixerState state) {
        mainHandler.post(() -> {
            // Posts keep callbacks in arrival order on the main thread, so state changes are seen
            // in the order native code reported them.
            if (listener != null) {
                listener.onStateChanged(state);
            }
        });
    }

    @Override
    public void onError(int what, String msg) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onError(what, msg);
            }
        });
    }

    private static native long nativeGetDuration(String filepath);

    private static native boolean nativeStart(long handle, int loopCount);

    private static native boolean nativeStop(long handle);

    private static native boolean nativePause(long handle);

    private static native boolean nativeResume(long handle);

    private static native boolean nativeSeekTo(long handle, long seekTo);

    private static native void nativeSetMusicVolume(long handle, float volume);

    private static native float nativeGetMusicVolume(long handle);

    private static native void nativeSetStartPosition(long handle, long position);

    private static native long nativeGetStartPosition(long handle);

    private static native long nativeGetCurrentPosition(long handle);

    private static native void nativeSetPublishEnabled(long handle, boolean enabled);

    private static native boolean nativeIsPublishEnabled(long handle);

    @Override
    public boolean adaptAudioFrame(QNAudioFrame inFrame, QNAudioFrame outFrame) {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {}
}
