/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.renderer.audio): hands the microphone's frames
 * to the frame listeners, at the gain the volume controller holds, and keeps the microphone event
 * listener.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class AudioFrameDispatcher {

    public static class FrameListenerGroup {
        public final List<QNAudioFrameListener> listeners = new ArrayList<>();
    }

    public static class VolumeController {
        public double volume = 1;
    }

    public static class MicrophoneEventHandler {
        public QNMicrophoneEventListener listener;
    }

    public final Object volumeLock = new Object();
    public FrameListenerGroup frameListenerGroup = new FrameListenerGroup();
    public VolumeController volumeController = new VolumeController();
    public MicrophoneEventHandler microphoneEventHandler = new MicrophoneEventHandler();
    private final Object listenerLock = new Object();

    public static Object getListenerLock(AudioFrameDispatcher dispatcher) {
        return dispatcher.listenerLock;
    }

    public void addAudioFrameListener(QNAudioFrameListener listener) {
        synchronized (listenerLock) {
            frameListenerGroup.listeners.add(listener);
        }
    }

    public void removeAudioFrameListener(QNAudioFrameListener listener) {
        synchronized (listenerLock) {
            frameListenerGroup.listeners.remove(listener);
        }
    }

    /** One captured 16-bit PCM frame: the gain is applied, then each listener gets it. */
    public void onAudioFrame(ByteBuffer pcm, int size, int channels, int sampleRate) {
        double gain;
        synchronized (volumeLock) {
            gain = volumeController == null ? 1 : volumeController.volume;
        }
        ByteBuffer out = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer in = pcm.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 1 < size; i += 2) {
            long sample = Math.round(in.getShort(i) * gain);
            out.putShort(i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
        }
        List<QNAudioFrameListener> targets;
        synchronized (listenerLock) {
            targets = new ArrayList<>(frameListenerGroup.listeners);
        }
        for (QNAudioFrameListener listener : targets) {
            listener.onAudioFrameAvailable(out, size, channels, 16, sampleRate);
        }
    }

    public void release() {
        synchronized (listenerLock) {
            frameListenerGroup.listeners.clear();
        }
        synchronized (volumeLock) {
            volumeController = null;
        }
        microphoneEventHandler = null;
    }
}
