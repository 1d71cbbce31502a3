/*
 * Stand-in for Aliyun's RTC SDK (com.alivc.rtc): the engine, a native media engine talking to
 * Aliyun's cloud in the real SDK. This one keeps the state it is told and joins the stand-in
 * cloud (standin.Cloud); its callbacks come on the main looper. A join with an empty token is
 * refused with Cloud.ERR_TOKEN.
 */
package com.alivc.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import standin.Cloud;

public class AliRtcEngine implements Cloud.Endpoint {

    public enum AliRtcMuteLocalAudioMode { AliRtcMuteOnlyMicAudioMode }

    public enum AliRtcAudioTrack { AliRtcAudioTrackNo, AliRtcAudioTrackMic }

    public enum AliRtcVideoTrack { AliRtcVideoTrackNo, AliRtcVideoTrackCamera }

    public enum AliRtcRenderMode { AliRtcRenderModeAuto }

    public static class AliRtcVideoEncoderConfiguration {
    }

    public static class AliRtcVideoCanvas {
        public View view;
        public AliRtcRenderMode renderMode;
    }

    private static AliRtcEngine instance;
    public static int h5CompatibleMode;

    private AliRtcEngineEventListener listener;
    private AliRtcEngineNotify notify;
    private Cloud.Member member;
    private final Map<String, Cloud.Member> seen = new HashMap<>();

    public AliRtcVideoEncoderConfiguration encoderConfiguration;
    public boolean speakerOn = true;
    public boolean frontCamera = true;
    public boolean previewing;
    public boolean micMuted;
    public boolean cameraMuted;
    public boolean audioPublished;
    public boolean videoPublished;
    public boolean remoteAudioMuted;
    public boolean remoteVideoRenderingMuted;
    public View localView;
    public final Map<String, View> remoteViews = new HashMap<>();

    public static void setH5CompatibleMode(int mode) {
        h5CompatibleMode = mode;
    }

    /**
     * The context is ignored here. The real SDK builds its native engine from it.
     */
    public static AliRtcEngine getInstance(Context context) {
        if (instance == null) {
            instance = new AliRtcEngine();
        }
        return instance;
    }

    public void destroy() {
        leaveChannel();
        instance = null;
    }

    public void setVideoEncoderConfiguration(AliRtcVideoEncoderConfiguration configuration) {
        encoderConfiguration = configuration;
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        this.listener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        this.notify = notify;
    }

    /** Returns at once; the outcome comes through onJoinChannelResult. */
    public int joinChannel(AliRtcAuthInfo authInfo, String userName) {
        String channel = authInfo.channelId;
        String userId = authInfo.userId;
        long start = SystemClock.uptimeMillis();
        if (authInfo.token == null || authInfo.token.isEmpty()) {
            Cloud.post(() -> {
                listener.onJoinChannelResult(Cloud.ERR_TOKEN, channel, userId, 0);
                listener.onOccurError(Cloud.ERR_TOKEN, "join refused: empty token");
            });
            return 0;
        }
        Cloud.post(() -> listener.onJoinChannelResult(0, channel, userId, (int) (SystemClock.uptimeMillis() - start)));
        member = Cloud.join(channel, userId, this);
        sync();
        return 0;
    }

    public int leaveChannel() {
        if (member != null) {
            Cloud.leave(member);
            member = null;
            seen.clear();
        }
        return 0;
    }

    public int muteLocalMic(boolean mute, AliRtcMuteLocalAudioMode mode) {
        micMuted = mute;
        sync();
        return 0;
    }

    public int muteLocalCamera(boolean mute, AliRtcVideoTrack track) {
        cameraMuted = mute;
        sync();
        return 0;
    }

    public int publishLocalAudioStream(boolean enable) {
        audioPublished = enable;
        sync();
        return 0;
    }

    public int publishLocalVideoStream(boolean enable) {
        videoPublished = enable;
        sync();
        return 0;
    }

    /**
     * Only a flag is kept. Unlike the real SDK, no audio route changes.
     */
    public int enableSpeakerphone(boolean enable) {
        speakerOn = enable;
        return 0;
    }

    /**
     * Flips a flag only. No camera is switched, as it is in the real SDK.
     */
    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int muteAllRemoteAudioPlaying(boolean mute) {
        remoteAudioMuted = mute;
        return 0;
    }

    public int muteAllRemoteVideoRendering(boolean mute) {
        remoteVideoRenderingMuted = mute;
        return 0;
    }

    public int setLocalViewConfig(AliRtcVideoCanvas canvas, AliRtcVideoTrack track) {
        localView = canvas.view;
        return 0;
    }

    public int setRemoteViewConfig(AliRtcVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        remoteViews.put(uid, canvas.view);
        return 0;
    }

    /**
     * Sets a flag only. The real SDK starts the camera preview.
     */
    public int startPreview() {
        previewing = true;
        return 0;
    }

    private void sync() {
        if (member != null) {
            member.set(audioPublished, videoPublished, micMuted, cameraMuted);
        }
    }

    @Override
    public void onMemberChanged(Cloud.Member other) {
        Cloud.Member before = seen.put(other.userId, other);
        if (before == null || before.audio != other.audio || before.video != other.video) {
            notify.onRemoteTrackAvailableNotify(other.userId,
                    other.audio ? AliRtcAudioTrack.AliRtcAudioTrackMic : AliRtcAudioTrack.AliRtcAudioTrackNo,
                    other.video ? AliRtcVideoTrack.AliRtcVideoTrackCamera : AliRtcVideoTrack.AliRtcVideoTrackNo);
        }
    }

    @Override
    public void onMemberLeft(Cloud.Member other) {
        seen.remove(other.userId);
    }

    @Override
    public void onNetwork(boolean up) {
        if (up) {
            listener.onConnectionRecovery();
        } else {
            listener.onConnectionLost();
        }
    }
}
