/*
 * Adapts AliRtcEngine to the RtcClient interface. The constructor takes the engine instance for
 * the context and applies a default encoder configuration. It also installs two listeners that
 * pass connection, error and remote-track events on to the caller's RtcEventListener. join builds
 * an AliRtcAuthInfo from the call request, starts joining with local audio and video unpublished,
 * and keeps the JoinCallback until the engine reports the join result. Publish, mute, camera and
 * speaker calls map straight onto engine methods, and render views are SophonTextureView instances
 * bound to the engine through video canvases.
 */
package io.telbetro.rtc.core.client.aliyun;

import android.content.Context;
import android.view.View;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;

import io.telbetro.rtc.core.client.CallRequest;
import io.telbetro.rtc.core.client.JoinAuth;
import io.telbetro.rtc.core.client.JoinCallback;
import io.telbetro.rtc.core.client.RtcClient;
import io.telbetro.rtc.core.client.RtcClientException;
import io.telbetro.rtc.core.client.RtcEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.webrtc.sdk.SophonTextureView;

public class AliRtcClient implements RtcClient {

    public static final String TAG = "AliRTCClient";
    public final AliRtcEngine engine;
    /**
     * Pending join callbacks keyed by userId joined to channel; for example, user "u1" in channel
     * "c9" gives key "u1c9". join adds the entry, and onJoinChannelResult calls it once and then
     * removes it. A second join for the same pair replaces the earlier callback.
     */
    public final Map<String, JoinCallback> joinCallbacks = new HashMap<>();
    /**
     * Filled only by setRemoteView; getOrCreateRemoteView and getOrCreateLocalView read it but do
     * not add the views they create.
     */
    public final Map<String, SophonTextureView> remoteViews = new HashMap<>();

    @Override
    public void destroy() {
        if (Objects.isNull(engine)) {
            return;
        }
        engine.destroy();
    }

    /**
     * Throws RtcClientException when engine is null. The mute, speaker and camera-switch methods
     * call it and so fail loudly, while the publish, leave, bind and preview methods return
     * silently on a null engine.
     */
    public final void checkInitialized() {
        if (Objects.isNull(engine)) {
            throw new RtcClientException("AliRtcEngine is not initialized");
        }
    }


    @Override
    public void setMicMuted(boolean mute) {
        checkInitialized();
        engine.muteLocalMic(mute, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteOnlyMicAudioMode);
    }

    @Override
    public void setRemoteView(String userId, View view) {
        // The cast throws ClassCastException for any View that is not a SophonTextureView; the
        // view is only stored, not bound to the engine.
        remoteViews.put(userId, (SophonTextureView) view);
    }

    @Override
    public SophonTextureView getRemoteView(String peerId) {
        return remoteViews.get(peerId);
    }

    @Override
    public void removeLocalView(View view) {

    }

    @Override
    public void removeRemoteView(String peerId) {

    }

    @Override
    public void setSpeakerphone(boolean enable) {
        checkInitialized();
        engine.enableSpeakerphone(enable);
    }

    @Override
    public void muteCamera(boolean mute) {
        checkInitialized();
        engine.muteLocalCamera(mute, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
    }

    @Override
    public void switchCamera() {
        checkInitialized();
        engine.switchCamera();
    }

    @Override
    public void publish() {
        if (engine == null) {
            return;
        }
        // Video is turned on first, then audio through publishAudio, undoing the unpublished state
        // that join leaves both streams in.
        engine.publishLocalVideoStream(true);
        publishAudio();
    }

    @Override
    public void startRemoteVideo() {
        if (engine == null) {
            return;
        }
        engine.muteAllRemoteVideoRendering(false);
    }

    @Override
    public void unpublishAudio() {
        if (engine == null) {
            return;
        }
        engine.publishLocalAudioStream(false);
    }

    @Override
    public void publishAudio() {
        if (engine == null) {
            return;
        }
        engine.publishLocalAudioStream(true);
    }

    @Override
    public void subscribeRemoteAudio() {
        if (engine == null) {
            return;
        }
        // off mute all remote audio
        engine.muteAllRemoteAudioPlaying(false);
    }

    @Override
    public void unpublishVideo() {
        if (engine == null) {
            return;
        }
        engine.publishLocalVideoStream(false);
    }

    @Override
    public void unsubscribe(String peerId) {

    }

    public AliRtcClient(RtcEventListener rtcEventListener, Context context) {
        AliRtcEngine.setH5CompatibleMode(1);
        this.engine = AliRtcEngine.getInstance(context);
        // A default-constructed encoder configuration; none of its fields are changed before it is
        // applied.
        AliRtcEngine.AliRtcVideoEncoderConfiguration configuration = new AliRtcEngine.AliRtcVideoEncoderConfiguration();
        this.engine.setVideoEncoderConfiguration(configuration);
        this.engine.setRtcEngineEventListener(new AliRtcEngineEventListener() {

            @Override
            public void onConnectionLost() {
                rtcEventListener.onConnectionLost();
            }

            @Override
            public void onConnectionRecovery() {
                rtcEventListener.onConnectionRecovery();
            }

            @Override
            public void onJoinChannelResult(int result, String channel, String id, int elapsed) {
                // Looks up the callback under the same id + channel key that join stored it under,
                // and results with no stored callback are ignored. A result of 0 counts as
                // success, and any other value goes to onFailed as the code. The entry is then
                // dropped, so each callback fires at most once.
                JoinCallback joinCallback = joinCallbacks.get(id + channel);
                if (Objects.nonNull(joinCallback)) {
                    if (result == 0) {
                        joinCallback.onSuccess();
                    } else {
                        joinCallback.onFailed(result);
                    }
                    joinCallbacks.remove(id + channel);
                }
            }

            @Override
            public void onOccurError(int error, String message) {
                rtcEventListener.onOccurError(error, message);
            }
        });

        this.engine.setRtcEngineNotify(new AliRtcEngineNotify() {

            @Override
            public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack,
                                                     AliRtcEngine.AliRtcVideoTrack videoTrack) {
                // Skips the notification when the peer has neither track. Otherwise video is true
                // only for the camera track and audio only for the mic track; for example, a mic
                // with AliRtcVideoTrackNo reports video=false, audio=true.
                if (audioTrack == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo && videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    return;
                }
                boolean video = videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
                boolean audio = audioTrack == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackMic;
                rtcEventListener.onRemoteTrackAvailableNotify(uid, video, audio);
            }

        });
    }

    @Override
    public void join(CallRequest callRequest, JoinCallback joinCallback) {
        JoinAuth auth = callRequest.getAuth();
        String channel = callRequest.getChannelId();
        String userId = callRequest.getUserId();
        // The auth must be an AliRtcJoinInfo; any other JoinAuth type throws ClassCastException
        // here, before joining starts. Its single gslb value is wrapped in a one-element array
        // below.
        AliRtcJoinInfo aliRtcJoinInfo = (AliRtcJoinInfo) auth;
        String appId = aliRtcJoinInfo.getAppId();
        String gslb = aliRtcJoinInfo.getGslb();
        String token = aliRtcJoinInfo.getToken();
        String nonce = aliRtcJoinInfo.getNonce();
        long timestamp = aliRtcJoinInfo.getTimestamp();
        AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
        authInfo.setAppId(appId);
        authInfo.setNonce(nonce);
        authInfo.setGslb(new String[]{gslb});
        authInfo.setTimestamp(timestamp);
        authInfo.setToken(token);
        authInfo.setChannelId(channel);
        authInfo.setUserId(userId);
        // The outcome arrives later through onJoinChannelResult.
        engine.joinChannel(authInfo, userId);
        // Both local streams start unpublished; publish or publishAudio turns them on later.
        engine.publishLocalAudioStream(false);
        engine.publishLocalVideoStream(false);
        joinCallbacks.put(userId + channel, joinCallback);
    }

    @Override
    public void leave() {
        if (engine == null) {
            return;
        }
        engine.leaveChannel();
    }

    @Override
    public void bindLocalView(View view) {
        if (engine == null) {
            return;
        }
        // Binds the view as the camera-track canvas in auto render mode, then starts the local
        // preview, so the camera shows before anything is published.
        AliRtcEngine.AliRtcVideoCanvas aliRtcVideoCanvas = new AliRtcEngine.AliRtcVideoCanvas();
        aliRtcVideoCanvas.view = view;
        aliRtcVideoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        engine.setLocalViewConfig(aliRtcVideoCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        engine.startPreview();
    }

    @Override
    public void bindRemoteView(String userId, View view) {
        if (engine == null) {
            return;
        }
        AliRtcEngine.AliRtcVideoCanvas aliRtcVideoCanvas = new AliRtcEngine.AliRtcVideoCanvas();
        aliRtcVideoCanvas.view = view;
        aliRtcVideoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        // Unlike bindLocalView, this starts nothing; startRemoteVideo is the call that unmutes
        // rendering of all remote video.
        engine.setRemoteViewConfig(aliRtcVideoCanvas, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
    }


    @Override
    public void startPreview() {
        if (engine == null) {
            return;
        }
        engine.startPreview();
    }

    @Override
    public SophonTextureView createRenderView(Context context) {
        return new SophonTextureView(context);
    }

    @Override
    public View getOrCreateRemoteView(boolean useCustomRenderView, String peerId, Context context) {
        // Returns the view stored for peerId if setRemoteView put one there. Otherwise it creates
        // a fresh view and binds it to the peer's camera track, and does so on every call, because
        // the new view is not stored.
        SophonTextureView sophonTextureView = getRemoteView(peerId);
        if (Objects.isNull(sophonTextureView)) {
            sophonTextureView = createRenderView(context);
            bindRemoteView(peerId, sophonTextureView);
        }
        return sophonTextureView;
    }

    @Override
    public View getOrCreateLocalView(boolean useCustomRenderView, String peerId, Context context) {
        // Looks in remoteViews under peerId, the same map the remote views use. When nothing is
        // stored there, a new view becomes the local camera canvas through bindLocalView, which
        // also starts the preview.
        SophonTextureView sophonTextureView = getRemoteView(peerId);
        if (Objects.isNull(sophonTextureView)) {
            sophonTextureView = createRenderView(context);
            bindLocalView(sophonTextureView);
        }
        return sophonTextureView;
    }
}
