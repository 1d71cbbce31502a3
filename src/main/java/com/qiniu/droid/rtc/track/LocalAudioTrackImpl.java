/*
 * Wraps a native local audio track for Java callers. Volume reads and filter changes pass the
 * native track handle to static native methods, while frame listeners go through the
 * AudioFrameDispatcher held by the track. Mixer filters reach native code through their own native
 * handle; any other QNAudioFilter is wrapped in an RTCAudioFilter that is kept in a list so the
 * same wrapper can be found again for removal. Filter changes are serialized on the track's
 * monitor and return false once the track is invalid.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNAudioFilter;
import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNLocalAudioTrack;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.AudioFrameDispatcher;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioFilter;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;
import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocalAudioTrackImpl extends LocalTrackImpl implements QNLocalAudioTrack {
    /**
     * Holds wrappers only for plain filters that native code accepted; mixers are never stored
     * here. Entries keep add order, and lookups compare the wrapped filter by reference.
     */
    private final List<RTCAudioFilter> audioFilters = new ArrayList<>();
    /**
     * 音频数据分发器
     */
    public AudioFrameDispatcher audioFrameDispatcher;
    /**
     * 音频采集回调监听器
     */
    private QNAudioFrameListener audioFrameListener;

    public LocalAudioTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    public float getVolumeLevel() {
        // On an invalid track this warns and reports a level of 0 instead of calling native code.
        if (!isValid()) {
            warnInvalid();
            return 0.f;
        }
        return nativeGetVolume(getNativeTrack());
    }

    @Override
    public void setVolume(double volume) {
    }

    @Override
    public void setAudioFrameListener(QNAudioFrameListener audioFrameListener) {
        // The reported event records only whether a listener was given, not the listener itself.
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "valid_listener", audioFrameListener != null);
        QNRTCNative.reportEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetAudioFrameListener, jsonObject.toString()));
        // Passing null removes whatever listener this track registered earlier, which may be none,
        // and forgets it.
        if (audioFrameListener == null) {
            this.audioFrameDispatcher.removeAudioFrameListener(this.audioFrameListener);
            this.audioFrameListener = null;
        } else {
            // Removing the previous listener first keeps at most one listener from this track on
            // the dispatcher; setting the same listener twice removes it and then adds it back.
            if (this.audioFrameListener != null) {
                this.audioFrameDispatcher.removeAudioFrameListener(this.audioFrameListener);
            }
            this.audioFrameListener = audioFrameListener;
            this.audioFrameDispatcher.addAudioFrameListener(audioFrameListener);
        }
    }

    @Override
    public boolean addAudioFilter(QNAudioFilter filter) {
        // Locking the track serializes this with removeAudioFilter, so the wrapper list and the
        // native filter chain change together.
        synchronized (this) {
            if (!isValid()) {
                return false;
            }

            // Mixers already own a native object, so their handle goes straight to native code and
            // nothing is recorded; a mixer whose handle is no longer valid is rejected with false.
            if (filter instanceof RTCAudioMusicMixer) {
                if (!((RTCAudioMusicMixer) filter).isHandleValid()) {
                    return false;
                }
                return nativeAddAudioMusicMixer(getNativeTrack(), ((RTCAudioMusicMixer) filter).nativeHandle);
            } else if (filter instanceof RTCAudioEffectMixer) {
                if (!((RTCAudioEffectMixer) filter).isHandleValid()) {
                    return false;
                }
                return nativeAddAudioEffectMixer(getNativeTrack(), ((RTCAudioEffectMixer) filter).nativeHandle);
            } else if (filter instanceof RTCAudioSourceMixer) {
                if (!((RTCAudioSourceMixer) filter).isHandleValid()) {
                    return false;
                }
                return nativeAddAudioSourceMixer(getNativeTrack(), ((RTCAudioSourceMixer) filter).nativeHandle);
            } else {
                // Any other filter gets a fresh wrapper, kept only if native code accepts it, so a
                // failed add leaves the list unchanged; adding the same filter twice yields two
                // wrappers.
                RTCAudioFilter rtcAudioFilter = new RTCAudioFilter(filter);
                boolean ret = nativeAddAudioFilter(getNativeTrack(), rtcAudioFilter);
                if (ret) {
                    audioFilters.add(rtcAudioFilter);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    @Override
    public boolean removeAudioFilter(QNAudioFilter audioFilter) {
        synchronized (this) {
            if (!isValid()) {
                return false;
            }

            // Mixer removal mirrors addition: it uses the mixer's own handle and never touches the
            // wrapper list.
            if (audioFilter instanceof RTCAudioMusicMixer) {
                if (!((RTCAudioMusicMixer) audioFilter).isHandleValid()) {
                    return false;
                }
                return nativeRemoveAudioMusicMixer(getNativeTrack(), ((RTCAudioMusicMixer) audioFilter).nativeHandle);
            } else if (audioFilter instanceof RTCAudioEffectMixer) {
                if (!((RTCAudioEffectMixer) audioFilter).isHandleValid()) {
                    return false;
                }
                return nativeRemoveAudioEffectMixer(getNativeTrack(), ((RTCAudioEffectMixer) audioFilter).nativeHandle);
            } else if (audioFilter instanceof RTCAudioSourceMixer) {
                if (!((RTCAudioSourceMixer) audioFilter).isHandleValid()) {
                    return false;
                }
                return nativeRemoveAudioSourceMixer(getNativeTrack(), ((RTCAudioSourceMixer) audioFilter).nativeHandle);
            }

            // Find the wrapper created for this filter when it was added
            RTCAudioFilter rtcAudioFilter = null;
            // Identity comparison: only the exact object given to addAudioFilter matches, and with
            // duplicates the earliest wrapper is removed first.
            for (RTCAudioFilter filter : audioFilters) {
                if (filter.filter == audioFilter) {
                    rtcAudioFilter = filter;
                    break;
                }
            }

            if (rtcAudioFilter != null) {
                // If native removal fails the wrapper stays listed, so a later call can try again.
                boolean ret = nativeRemoveAudioFilter(getNativeTrack(), rtcAudioFilter.nativeHandle);
                if (ret) {
                    audioFilters.remove(rtcAudioFilter);
                    return true;
                } else {
                    return false;
                }
            } else {
                RtcLogger.warn("No target QNAudioFilter found!");
                return false;
            }
        }
    }

    @Override
    public void destroy() {
        // Reads the field once into a local so the null check and the uses below see the same
        // dispatcher.
        AudioFrameDispatcher audioFrameDispatcher = this.audioFrameDispatcher;
        if (audioFrameDispatcher != null && this.audioFrameListener != null) {
            // The listener is taken directly out of the group's list while holding the
            // dispatcher's listener lock; if there is no group, only the reference is dropped.
            AudioFrameDispatcher.FrameListenerGroup listenerGroup = audioFrameDispatcher.frameListenerGroup;
            if (listenerGroup != null) {
                synchronized (AudioFrameDispatcher.getListenerLock(audioFrameDispatcher)) {
                    listenerGroup.listeners.remove(this.audioFrameListener);
                }
            }
            this.audioFrameListener = null;
        }

        // Listener cleanup runs before the inherited teardown.
        super.destroy();
    }

    private static native float nativeGetVolume(long nativeTrackHandle);

    private static native boolean nativeAddAudioFilter(long nativeTrackHandle, RTCAudioFilter nativeAudioFilterHandle);

    private static native boolean nativeRemoveAudioFilter(long nativeTrackHandle, long nativeAudioFilterHandle);

    private static native boolean nativeAddAudioMusicMixer(long nativeTrackHandle, long nativeAudioMusicMixerHandle);

    private static native boolean nativeRemoveAudioMusicMixer(long nativeTrackHandle, long nativeAudioMusicMixerHandle);

    private static native boolean nativeAddAudioEffectMixer(long nativeTrackHandle, long nativeAudioEffectMixerHandle);

    private static native boolean nativeRemoveAudioEffectMixer(long nativeTrackHandle, long nativeAudioEffectMixerHandle);

    private static native boolean nativeAddAudioSourceMixer(long nativeTrackHandle, long nativeAudioSourceMixerHandle);

    private static native boolean nativeRemoveAudioSourceMixer(long nativeTrackHandle, long nativeAudioSourceMixerHandle);
}
