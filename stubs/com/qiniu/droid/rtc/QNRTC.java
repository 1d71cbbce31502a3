/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc): the SDK's entry point. It makes clients,
 * local tracks and the three audio mixers over the native-engine stand-in (standin.QiniuEngine);
 * the microphone track and the mixers are the project's own classes.
 */
package com.qiniu.droid.rtc;

import android.content.Context;

import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.renderer.audio.AudioFrameDispatcher;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;
import com.qiniu.droid.rtc.track.MicrophoneAudioTrackImpl;

import java.util.ArrayList;
import java.util.List;

import standin.Cloud;
import standin.QiniuEngine;

public final class QNRTC {
    private static QNRTCEventListener eventListener;
    private static final List<QNRTCClient> clients = new ArrayList<>();
    public static boolean speakerphone = true;

    private QNRTC() {
    }

    /**
     * The context is ignored in this stub, which only stores the listener.
     */
    public static void init(Context context, QNRTCEventListener listener) {
        eventListener = listener;
    }

    /** Every client leaves its room. */
    public static void deinit() {
        for (QNRTCClient client : clients) {
            client.leave();
        }
        clients.clear();
        eventListener = null;
    }

    public static QNRTCClient createClient(QNClientEventListener listener) {
        QNRTCClient client = new QNRTCClient(listener);
        clients.add(client);
        return client;
    }

    public static QNCameraVideoTrack createCameraVideoTrack(QNCameraVideoTrackConfig config) {
        return new QNCameraVideoTrack(QiniuEngine.newTrack(null, true), config);
    }

    public static QNMicrophoneAudioTrack createMicrophoneAudioTrack() {
        long handle = QiniuEngine.newTrack(null, false);
        MicrophoneAudioTrackImpl track = new MicrophoneAudioTrackImpl(handle);
        track.audioFrameDispatcher = new AudioFrameDispatcher();
        QiniuEngine.get(handle, QiniuEngine.Track.class).dispatcher = track.audioFrameDispatcher;
        return track;
    }

    /**
     * Only the flag is stored and the change reported here; no device audio route is switched, as
     * the real SDK does.
     */
    public static void setAudioRouteToSpeakerphone(boolean speakerphone) {
        QNRTC.speakerphone = speakerphone;
        QNRTCEventListener listener = eventListener;
        if (listener != null) {
            Cloud.post(() -> listener.onAudioRouteChanged(speakerphone ? QNAudioDevice.SPEAKER_PHONE : QNAudioDevice.EARPIECE));
        }
    }

    public static QNAudioMusicMixer createAudioMusicMixer(String musicPath, QNAudioMusicMixerListener listener) {
        RTCAudioMusicMixer mixer = new RTCAudioMusicMixer(listener);
        mixer.nativeHandle = QiniuEngine.newMusicMixer(musicPath, mixer);
        return mixer;
    }

    public static QNAudioEffectMixer createAudioEffectMixer(QNAudioEffectMixerListener listener) {
        RTCAudioEffectMixer mixer = new RTCAudioEffectMixer(listener);
        mixer.nativeHandle = QiniuEngine.newEffectMixer(mixer);
        return mixer;
    }

    public static QNAudioSourceMixer createAudioSourceMixer(QNAudioSourceMixerListener listener) {
        RTCAudioSourceMixer mixer = new RTCAudioSourceMixer(listener);
        mixer.nativeHandle = QiniuEngine.newSourceMixer(mixer);
        return mixer;
    }
}
