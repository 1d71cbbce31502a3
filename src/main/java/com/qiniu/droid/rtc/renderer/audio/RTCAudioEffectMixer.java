/*
 * Manages a set of native audio effects through a mixer handle and wraps each created effect in an
 * RTCAudioEffect kept in a list. Most calls address an effect by its integer ID and go straight to
 * native code, returning false, 0 or nothing while the handle is 0. The list is used only to
 * reject duplicate IDs on creation and to destroy every effect on release, in that order: native
 * destroy first, then the wrapper's release. Native callbacks come in through the listener methods
 * and are reposted to the main looper before reaching the user listener.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioEffect;
import com.qiniu.droid.rtc.QNAudioEffectMixer;
import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.ArrayList;
import java.util.List;

public class RTCAudioEffectMixer implements QNAudioEffectMixer, QNAudioEffectMixerListener {

    /**
     * Holds every wrapper this mixer created and has not yet destroyed; all reads and writes
     * happen under the mixer lock.
     */
    private final List<RTCAudioEffect> effects;
    private final QNAudioEffectMixerListener listener;
    /**
     * Bound to the main looper, so listener callbacks always run on the main thread whatever
     * thread the native side calls from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The constructor does not set this, so it starts at 0 and every method takes its
     * invalid-handle path until the field is assigned.
     */
    public long nativeHandle;

    public RTCAudioEffectMixer(QNAudioEffectMixerListener listener) {
        this.listener = listener;
        this.effects = new ArrayList<>();
    }

    /**
     * Holding the lock keeps createAudioEffect from adding to the list while it is being walked
     * and cleared.
     */
    public final synchronized void release() {
        if (!isHandleValid()) {
            return;
        }

        for (RTCAudioEffect effect : effects) {
            // Must run before effect.release(), which zeroes the effect handle this call reads.
            nativeDestroyAudioEffect(nativeHandle, effect.nativeHandle);
            effect.release();
        }
        // Clearing the list lets any stale wrappers held by callers stay invalid while the mixer
        // forgets them.
        effects.clear();

        nativeHandle = 0;
    }

    @Override
    public synchronized QNAudioEffect createAudioEffect(int effectID, String filepath) {
        if (!isHandleValid()) {
            return null;
        }

        for (RTCAudioEffect effect : effects) {
            // Each getID goes through the effect's own lock and native call, so the duplicate
            // check costs one native call per existing effect.
            if (effect.getID() == effectID) {
                RtcLogger.warn("Already exist effect which ID is " + effectID + ", create failed!");
                return null;
            }
        }

        RTCAudioEffect effect = new RTCAudioEffect(nativeCreateAudioEffect(nativeHandle, effectID, filepath));
        effects.add(effect);
        return effect;
    }

    @Override
    public synchronized void setPublishEnabled(int effectID, boolean enabled) {
        if (!isHandleValid()) {
            return;
        }
        nativeSetPublishEnabled(nativeHandle, effectID, enabled);
    }

    /**
     * The fallback false means "disabled", the same answer a live mixer gives for a disabled
     * effect.
     */
    @Override
    public boolean isPublishEnabled(int effectID) {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeIsPublishEnabled(nativeHandle, effectID);
        }
    }

    @Override
    public boolean start(int effectID) {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeStart(nativeHandle, effectID);
        }
    }

    @Override
    public boolean stop(int effectID) {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeStop(nativeHandle, effectID);
        }
    }

    @Override
    public boolean pause(int effectID) {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativePause(nativeHandle, effectID);
        }
    }

    @Override
    public boolean resume(int effectID) {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeResume(nativeHandle, effectID);
        }
    }

    /**
     * Acts on the whole native mixer in one call rather than looping over the Java list.
     */
    @Override
    public boolean stopAll() {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeStopAll(nativeHandle);
        }
    }

    @Override
    public boolean pauseAll() {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativePauseAll(nativeHandle);
        }
    }

    @Override
    public boolean resumeAll() {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeResumeAll(nativeHandle);
        }
    }

    @Override
    public long getCurrentPosition(int effectID) {
        synchronized (this) {
            if (!isHandleValid()) {
                return 0;
            }
            return nativeGetCurrentPosition(nativeHandle, effectID);
        }
    }

    @Override
    public synchronized void setVolume(int effectID, float volume) {
        if (!isHandleValid()) {
            return;
        }
        nativeSetVolume(nativeHandle, effectID, volume);
    }

    @Override
    public float getVolume(int effectID) {
        synchronized (this) {
            if (!isHandleValid()) {
                return 0;
            }
            return nativeGetVolume(nativeHandle, effectID);
        }
    }

    @Override
    public synchronized void setAllEffectsVolume(float volume) {
        if (!isHandleValid()) {
            return;
        }
        nativeSetAllEffectVolume(nativeHandle, volume);
    }

    /**
     * Public and final, but unlocked, so external callers get only a snapshot that release may
     * change at any moment.
     */
    public final boolean isHandleValid() {
        if (nativeHandle != 0) {
            return true;
        }
        RtcLogger.error("Invalid native handle " + this + "; check !!!");
        return false;
    }

    /**
     * The effect ID is captured in the lambda. The null check runs at delivery time on the main
     * thread, so a mixer built with a null listener silently drops events.
     */
    @Override
    public void onEffectFinished(int effectID) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onEffectFinished(effectID);
            }
        });
    }

    @Override
    public void onEffectError(int effectID, int what, String msg) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onEffectError(effectID, what, msg);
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

    private static native long nativeCreateAudioEffect(long handle, int effectID, String filepath);

    private static native void nativeDestroyAudioEffect(long handle, long effectHandle);

    private static native void nativeSetPublishEnabled(long handle, int effectID, boolean enabled);

    private static native boolean nativeIsPublishEnabled(long handle, int effectID);

    private static native boolean nativeStart(long handle, int effectID);

    private static native boolean nativeStop(long handle, int effectID);

    private static native boolean nativePause(long handle, int effectID);

    private static native boolean nativeResume(long handle, int effectID);

    private static native boolean nativeStopAll(long handle);

    private static native boolean nativePauseAll(long handle);

    private static native boolean nativeResumeAll(long handle);

    private static native long nativeGetCurrentPosition(long handle, int effectID);

    private static native void nativeSetVolume(long handle, int effectID, float volume);

    private static native float nativeGetVolume(long handle, int effectID);

    private static native void nativeSetAllEffectVolume(long handle, float volume);

    /**
     * These four methods return fixed values and hold no state, so the mixer itself never adapts
     * frames.
     */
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
