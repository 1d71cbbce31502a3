/*
 * Manages native audio sources through a mixer handle: it creates sources by ID, keeps their
 * wrappers in a list, sets publish state and volume per source or for all, and pushes raw or
 * encoded frames into a source. Each call takes this object's lock and checks the handle. If it is
 * 0, the call logs an error and returns null, false, 0 or nothing. Release walks the list,
 * destroying each native source before clearing its wrapper, then zeroes the mixer handle. Native
 * errors are reposted to the main looper before reaching the user listener.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNAudioSource;
import com.qiniu.droid.rtc.QNAudioSourceMixer;
import com.qiniu.droid.rtc.QNAudioSourceMixerListener;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class RTCAudioSourceMixer implements QNAudioSourceMixer, QNAudioSourceMixerListener {

    /**
     * Every wrapper created through this mixer; walked on release so each native source gets
     * destroyed.
     */
    private final List<RTCAudioSource> sources;
    private final QNAudioSourceMixerListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts at 0 because the constructor does not set it; calls fail the handle check until it is
     * assigned.
     */
    public long nativeHandle;

    public RTCAudioSourceMixer(QNAudioSourceMixerListener listener) {
        this.listener = listener;
        this.sources = new ArrayList<>();
    }

    /**
     * Holding the lock keeps createAudioSource from adding to the list during the walk.
     */
    public final synchronized void release() {
        if (!isHandleValid()) {
            return;
        }

        for (RTCAudioSource source : sources) {
            // destroy before release, which clears the source's handle
            nativeDestroyAudioSource(nativeHandle, source.nativeHandle);
            source.release();
        }

        nativeHandle = 0;
    }

    @Override
    public QNAudioSource createAudioSource(int sourceID) {
        synchronized (this) {
            if (!isHandleValid()) {
                return null;
            }
            RTCAudioSource source = new RTCAudioSource(nativeCreateAudioSource(nativeHandle, sourceID, false));
            sources.add(source);
            return source;
        }
    }

    @Override
    public QNAudioSource createAudioSource(int sourceID, boolean encodedStream) {
        synchronized (this) {
            if (!isHandleValid()) {
                return null;
            }
            RTCAudioSource source = new RTCAudioSource(nativeCreateAudioSource(nativeHandle, sourceID, encodedStream));
            sources.add(source);
            return source;
        }
    }

    @Override
    public synchronized void setPublishEnabled(int sourceID, boolean enabled) {
        if (!isHandleValid()) {
            return;
        }
        nativeSetPublishEnabled(nativeHandle, sourceID, enabled);
    }

    @Override
    public boolean isPublishEnabled(int sourceID) {
        synchronized (this) {
            if (!isHandleValid()) {
                return false;
            }
            return nativeIsPublishEnabled(nativeHandle, sourceID);
        }
    }

    @Override
    public synchronized void setVolume(int sourceID, float volume) {
        if (!isHandleValid()) {
            return;
        }
        nativeSetVolume(nativeHandle, sourceID, volume);
    }

    @Override
    public float getVolume(int sourceID) {
        synchronized (this) {
            if (!isHandleValid()) {
                return 0;
            }
            return nativeGetVolume(nativeHandle, sourceID);
        }
    }

    @Override
    public synchronized void setAllSourcesVolume(float volume) {
        if (!isHandleValid()) {
            return;
        }
        nativeSetAllSourcesVolume(nativeHandle, volume);
    }

    @Override
    public int pushAudioFrame(int sourceID, QNAudioFrame buffer) {
        synchronized (this) {
            if (!isHandleValid()) {
                return 0;
            }
            return nativePushAudioFrame(nativeHandle, sourceID, buffer.getData(), buffer.getSize(),
                    buffer.getBitsPerSample(), buffer.getSampleRate(), buffer.getNumberOfChannels());
        }
    }

    /**
     * Unlocked; internal callers already hold the lock.
     */
    public final boolean isHandleValid() {
        if (nativeHandle != 0) {
            return true;
        }
        RtcLogger.error("Invalid native handle " + this + "; check !!!");
        return false;
    }

    @Override
    public void onError(int what, String msg) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onError(what, msg);
            }
        });
    }

    private static native long nativeCreateAudioSource(long handle, int sourceID, boolean encodedStream);

    private static native void nativeDestroyAudioSource(long handle, long sourceHandle);

    private static native void nativeSetPublishEnabled(long handle, int sourceID, boolean enabled);

    private static native boolean nativeIsPublishEnabled(long handle, int sourceID);

    private static native void nativeSetVolume(long handle, int sourceID, float volume);

    private static native float nativeGetVolume(long handle, int sourceID);

    private static native void nativeSetAllSourcesVolume(long handle, float volume);

    private static native int nativePushAudioFrame(long handle, int sourceID,
                                       ByteBuffer frame, int size,
                                       int bitsPerSample, int sampleRate, int channels);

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
