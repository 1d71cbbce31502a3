/*
 * Microphone track that adds a capture gain, ear monitoring, a playing volume and a microphone
 * event listener on top of LocalAudioTrackImpl. Gain and the event listener are written into
 * objects held by the inherited AudioFrameDispatcher. Ear monitoring and playing volume go through
 * static native calls guarded by the track's monitor and its validity. Destroy releases the
 * dispatcher before the inherited cleanup runs.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.AudioFrameDispatcher;
import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;

import org.json.JSONObject;

public class MicrophoneAudioTrackImpl extends LocalAudioTrackImpl implements QNMicrophoneAudioTrack {

    /**
     * Last gain reported as an API event; -1 means none has been reported yet, so the first
     * accepted call always reports.
     */
    private double lastVolume = -1;

    public MicrophoneAudioTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * 调整本地采集麦克风的音量
     *
     * @param volume 0 到 10 之间的浮点数，表示麦克风的增益倍数
     */
    @Override
    public void setVolume(double volume) {
        // The range is inclusive: 0 and 10 are accepted, while -0.1 or 10.5 only log a warning and
        // change nothing.
        if (volume < 0 || volume > 10) {
            RtcLogger.warn("Not support parameter");
            return;
        }

        if (audioFrameDispatcher != null) {
            AudioFrameDispatcher dispatcher = audioFrameDispatcher;
            // The gain is written under the dispatcher's volumeLock; without a dispatcher or
            // volume controller the value is dropped, but the report below still runs.
            synchronized (dispatcher.volumeLock) {
                if (dispatcher.volumeController != null) {
                    dispatcher.volumeController.volume = volume;
                }
            }
        }

        // Only report when the volume changed noticeably
        if (this.lastVolume == -1 || Math.abs(volume - this.lastVolume) >= 0.25) {
            // Reached, for example, when the last report was 1.0 and volume is 1.5 (difference
            // 0.5); 1.2 (difference 0.2) skips this block.
            JSONObject jsonObject = new JSONObject();
            JsonUtils.put(jsonObject, "local_id", getLocalId());
            JsonUtils.put(jsonObject, "volume", volume);
            QNRTCNative.reportEvent(PlatformEvent.PlatformEventType.APIFired,
                    new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetVolume, jsonObject.toString()));
            // lastVolume moves only here, so a slow drift of 0.1 per call is reported once it adds
            // up to 0.25 from the last report.
            this.lastVolume = volume;
        }
    }

    @Override
    public synchronized void setEarMonitorEnabled(boolean enable) {
        // On an invalid track the call is ignored without a warning.
        if (!isValid()) {
            return;
        }
        nativeSetEarMonitorEnabled(getNativeTrack(), enable);
    }

    @Override
    public boolean isEarMonitorEnabled() {
        synchronized (this) {
            if (!isValid()) {
                return false;
            } else {
                return nativeIsEarMonitorEnabled(getNativeTrack());
            }
        }
    }

    @Override
    public void setMicrophoneEventListener(QNMicrophoneEventListener listener) {
        // The listener is stored on the dispatcher's microphone event handler only when both
        // exist; otherwise it is dropped silently, though the event is still reported.
        if (audioFrameDispatcher != null) {
            AudioFrameDispatcher dispatcher = audioFrameDispatcher;
            if (dispatcher.microphoneEventHandler != null) {
                dispatcher.microphoneEventHandler.listener = listener;
            }
        }
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "valid_listener", listener != null);
        QNRTCNative.reportEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetMicrophoneEventListener, jsonObject.toString()));
    }

    @Override
    public synchronized void setPlayingVolume(final float volume) {
        // Ignored without a warning on an invalid track; getPlayingVolume then returns 0.
        if (!isValid()) {
            return;
        }
        nativeSetPlayingVolume(getNativeTrack(), volume);
    }

    @Override
    public float getPlayingVolume() {
        synchronized (this) {
            if (!isValid()) {
                return 0.f;
            } else {
                return nativeGetPlayingVolume(getNativeTrack());
            }
        }
    }

    @Override
    public synchronized void destroy() {
        // Releases the dispatcher first; the inherited destroy still reads the same dispatcher
        // afterwards to detach this track's frame listener.
        if (audioFrameDispatcher != null) {
            audioFrameDispatcher.release();
        }
        super.destroy();
    }

    private static native void nativeSetEarMonitorEnabled(long nativeTrackHandle, boolean enabled);

    private static native boolean nativeIsEarMonitorEnabled(long nativeTrackHandle);

    private static native void nativeSetPlayingVolume(long nativeTrackHandle, float volume);

    private static native float nativeGetPlayingVolume(long nativeTrackHandle);
}
