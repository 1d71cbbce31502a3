/*
 * Adapts the QNRTC SDK to the RtcClient interface and also acts as the QNRTCClient's event
 * listener, so the SDK's client callbacks arrive on this object. The constructor initializes QNRTC
 * and creates the client. Local camera and microphone tracks are created lazily by createTracks
 * when a method first needs them. join stores a single pending JoinCallback, which
 * onConnectionStateChanged resolves on connect or on an error disconnect. onSubscribed records
 * each peer's first video track for later rendering, reports track availability and mute state to
 * the RtcEventListener, and attaches per-track listeners that report later mute changes.
 */
package io.telbetro.rtc.core.client.qn;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.qiniu.droid.rtc.QNAudioVolumeInfo;
import com.qiniu.droid.rtc.QNCameraFacing;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNCameraVideoTrack;
import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNDegradationPreference;
import com.qiniu.droid.rtc.QNMediaRelayState;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNPublishResultCallback;
import com.qiniu.droid.rtc.QNRTC;
import com.qiniu.droid.rtc.QNRTCClient;
import com.qiniu.droid.rtc.QNRTCEventListener;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.QNVideoCaptureConfigPreset;
import com.qiniu.droid.rtc.QNVideoEncoderConfig;
import com.qiniu.droid.rtc.model.QNAudioDevice;

import io.telbetro.rtc.core.client.CallRequest;
import io.telbetro.rtc.core.client.JoinCallback;
import io.telbetro.rtc.core.client.RtcClient;
import io.telbetro.rtc.core.client.RtcEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QiniuRtcClient implements RtcClient, QNClientEventListener {

    public static final String TAG = "QNRTCClient";
    /**
     * Created once in the constructor and used for join, leave, publish and unpublish;
     * checkClientInitialized only tests it for null.
     */
    public QNRTCClient rtcClient;
    /**
     * Both local tracks stay null until createTracks builds them and are reused after that.
     */
    public QNCameraVideoTrack cameraTrack;
    public QNMicrophoneAudioTrack microphoneTrack;
    /**
     * Filled by onSubscribed with each peer's first video track, replacing any earlier one;
     * getOrCreateRemoteView plays it.
     */
    public Map<String, QNRemoteVideoTrack> remoteVideoTracks = new HashMap<>();
    public Map<String, QNTextureView> remoteTextureViews = new HashMap<>();
    /**
     * Holds at most one join in flight. join sets it only when the client is DISCONNECTED, and
     * onConnectionStateChanged clears it after calling it.
     */
    public JoinCallback pendingJoinCallback;
    public RtcEventListener eventListener;

    @Override
    public void destroy() {
        // Deinitializes the SDK statically; the client is not asked to leave first.
        QNRTC.deinit();
    }

    @Override
    public void setMicMuted(boolean mute) {
        ensureInitialized();
        Log.e(TAG, "setMicrophoneAudioMuted: " + mute);
        // Creates only the microphone track if it is missing; the camera track is left as it is.
        createTracks(false);
        microphoneTrack.setMuted(mute);
    }

    @Override
    public void setRemoteView(String userId, View view) {
        remoteTextureViews.put(userId, (QNTextureView) view);
    }

    @Override
    public View getRemoteView(String peerId) {
        return remoteTextureViews.get(peerId);
    }

    @Override
    public void removeLocalView(View view) {
    }

    @Override
    public void removeRemoteView(String peerId) {
    }

    @Override
    public void setSpeakerphone(boolean enable) {
        checkClientInitialized();
        // The audio route is a static QNRTC setting, but the client must still exist first.
        QNRTC.setAudioRouteToSpeakerphone(enable);
    }

    @Override
    public void muteCamera(boolean mute) {
        ensureInitialized();
        Log.e(TAG, "muteCamera: " + mute);
        // createTracks(true) makes sure the camera track exists, and the microphone track too,
        // before muting.
        createTracks(true);
        cameraTrack.setMuted(mute);
    }

    @Override
    public void switchCamera() {
        ensureInitialized();
        createTracks(true);
        cameraTrack.switchCamera(new QNCameraSwitchResultCallback() {
            @Override
            public void onSwitched(boolean isFrontCamera) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    @Override
    public void startPreview() {

    }

    /**
     * Lazily creates tracks: the camera track only when camera is true and none exists, and the
     * microphone track whenever none exists, so every call leaves a microphone track in place.
     * Existing tracks are never replaced, so the front-facing CAPTURE_640x480 camera settings
     * below are fixed when the track is first created.
     */
    public final void createTracks(boolean camera) {
        if (Objects.isNull(cameraTrack) && camera) {
            QNCameraVideoTrackConfig config = new QNCameraVideoTrackConfig("camera")
                    .setCameraFacing(QNCameraFacing.FRONT)
                    .setVideoCaptureConfig(QNVideoCaptureConfigPreset.CAPTURE_640x480)
                    .setVideoEncoderConfig(new QNVideoEncoderConfig(320, 240, 10, 400, QNDegradationPreference.MAINTAIN_FRAMERATE));
            cameraTrack = QNRTC.createCameraVideoTrack(config);
        }
        if (Objects.isNull(microphoneTrack)) {
            microphoneTrack = QNRTC.createMicrophoneAudioTrack();
        }
    }

    @Override
    public void publish() {
        // Makes sure both tracks exist before publishing; a failed publish is reported as an error.
        createTracks(true);
        rtcClient.publish(new QNPublishResultCallback() {
            @Override
            public void onPublished() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                eventListener.onOccurError(errorCode, errorMessage);
            }
        }, cameraTrack, microphoneTrack);
    }

    @Override
    public void startRemoteVideo() {

    }

    @Override
    public void unpublishAudio() {
        rtcClient.unpublish(microphoneTrack);
    }

    @Override
    public void publishAudio() {
        // Only the microphone track is ensured and published; a failure goes to the listener's
        // onOccurError.
        createTracks(false);
        rtcClient.publish(new QNPublishResultCallback() {
            @Override
            public void onPublished() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                eventListener.onOccurError(errorCode, errorMessage);
            }
        }, microphoneTrack);
    }

    @Override
    public void subscribeRemoteAudio() {

    }

    @Override
    public void unpublishVideo() {
        rtcClient.unpublish(cameraTrack);
    }

    @Override
    public void unsubscribe(String peerId) {

    }

    public QiniuRtcClient(RtcEventListener eventListener, Context context) {
        this.eventListener = eventListener;
        QNRTC.init(context, new QNRTCEventListener() {
            @Override
            public void onAudioRouteChanged(QNAudioDevice qnAudioDevice) {
            }

        });
        // Passing this registers the object as the client's listener, so the callbacks below come
        // from this client.
        rtcClient = QNRTC.createClient(this);
    }

    @Override
    public void bindLocalView(View view) {

    }

    @Override
    public void bindRemoteView(String userId, View view) {


    }

    @Override
    public View createRenderView(Context context) {
        return new QNTextureView(context);
    }

    @Override
    public View getOrCreateRemoteView(boolean useCustomRenderView, String peerId, Context context) {
        QNRemoteVideoTrack qnRemoteVideoTrack = remoteVideoTracks.get(peerId);
        // A view already set through setRemoteView for peerId is returned as it is, without the
        // track being played on it.
        QNTextureView textureView = (QNTextureView) getRemoteView(peerId);
        if (Objects.isNull(textureView)) {
            textureView = (QNTextureView) createRenderView(context);
            // Plays the video track onSubscribed stored for peerId, if any. The new view is not
            // stored here.
            if (qnRemoteVideoTrack != null) {
                qnRemoteVideoTrack.play(textureView);
            }
        }
        return textureView;
    }

    @Override
    public View getOrCreateLocalView(boolean useCustomRenderView, String peerId, Context context) {
        // Reads the remote-view map under peerId. If nothing is stored there, a new view is
        // created, the camera track (created on demand) plays on it, and that view is not stored.
        QNTextureView textureView = (QNTextureView) getRemoteView(peerId);
        if (Objects.isNull(textureView)) {
            textureView = (QNTextureView) createRenderView(context);
            createTracks(true);
            cameraTrack.play(textureView);
        }
        return textureView;
    }

    @Override
    public void join(CallRequest callRequest, JoinCallback joinCallback) {
        QiniuJoinInfo joinInfo = (QiniuJoinInfo) callRequest.getAuth();
        String token = joinInfo.getRoomToken();
        // Only a DISCONNECTED client starts a join. In any other state the callback fails at once
        // with 400, and pendingJoinCallback keeps its earlier value.
        if (QNConnectionState.DISCONNECTED.equals(rtcClient.getConnectionState())) {
            this.pendingJoinCallback = joinCallback;
            rtcClient.join(token);
        } else {
            joinCallback.onFailed(400);
        }
    }

    @Override
    public void leave() {
        rtcClient.leave();
    }

    /**
     * Throws IllegalArgumentException when rtcClient is null; ensureInitialized delegates here.
     */
    public final void checkClientInitialized() {
        if (Objects.isNull(rtcClient)) {
            throw new IllegalArgumentException("qn client not initialized");
        }
    }

    @Override
    public void onConnectionStateChanged(QNConnectionState state, QNConnectionDisconnectedInfo disconnectedInfo) {
        // CONNECTED resolves the pending join callback and RECONNECTED maps to recovery.
        // DISCONNECTED raises connection lost, and fails a join still pending, only when the reason
        // is ERROR; other disconnects raise no event.
        if (QNConnectionState.CONNECTED.equals(state)) {
            pendingJoinCallback.onSuccess();
            pendingJoinCallback = null;
        } else if (QNConnectionState.RECONNECTED.equals(state)) {
            eventListener.onConnectionRecovery();
        } else if (QNConnectionState.DISCONNECTED.equals(state)) {
            // Reasons other than ERROR end here without calling anything, and any pending join
            // callback stays set.
            QNConnectionDisconnectedInfo.Reason reason = disconnectedInfo.getReason();
            if (reason == QNConnectionDisconnectedInfo.Reason.ERROR) {
                if (pendingJoinCallback != null) {
                    pendingJoinCallback.onFailed(disconnectedInfo.getErrorCode());
                    pendingJoinCallback = null;
                }
                eventListener.onConnectionLost();
            }
        }
    }

    @Override
    public void onUserJoined(String userId, String userData) {

    }

    @Override
    public void onUserReconnecting(String userId) {

    }

    @Override
    public void onUserReconnected(String userId) {

    }

    /**
     * Sends both flags in order, mic then camera; true means muted, because onSubscribed passes
     * isMuted values.
     */
    public final void notifyRemoteMuteState(String userId, boolean mic, boolean camera) {
        eventListener.onRemoteMicChanged(userId, mic);
        eventListener.onRemoteCameraChanged(userId, camera);
    }

    /**
     * Attaches a mute listener to every track in both lists, not only the first, so a later change
     * on any track is forwarded for userId. Audio tracks report as mic changes and video tracks as
     * camera changes.
     */
    public final void registerTrackListeners(String userId, List<QNRemoteAudioTrack> audioTracks, List<QNRemoteVideoTrack> videoTracks) {
        for (QNRemoteAudioTrack track: audioTracks){
            track.setTrackInfoChangedListener(new QNTrackInfoChangedListener() {
                @Override
                public void onMuteStateChanged(boolean muted) {
                    eventListener.onRemoteMicChanged(userId, muted);
                }
            });
        }
        for (QNRemoteVideoTrack track: videoTracks){
            track.setTrackInfoChangedListener(new QNTrackInfoChangedListener() {
                @Override
                public void onMuteStateChanged(boolean muted) {
                    eventListener.onRemoteCameraChanged(userId, muted);
                }
            });
        }
    }

    @Override
    public void onUserLeft(String userId) {

    }

    @Override
    public void onUserPublished(String userId, List<QNRemoteTrack> tracks) {
    }

    @Override
    public void onUserUnpublished(String userId, List<QNRemoteTrack> tracks) {
    }

    @Override
    public void onSubscribed(String peerId, List<QNRemoteAudioTrack> audioTracks, List<QNRemoteVideoTrack> videoTracks) {
        // Only the first track of each kind supplies the initial state, and for video also the
        // stored track. A kind with no tracks reports false, meaning not muted. For example, one
        // unmuted audio track and no video gives video=false, audio=true, then mic=false,
        // camera=false.
        boolean hasAudio = audioTracks.size() > 0;
        boolean hasVideo = videoTracks.size() > 0;
        boolean mic = false;
        boolean camera = false;
        if (hasVideo) {
            QNRemoteVideoTrack track = videoTracks.get(0);
            remoteVideoTracks.put(peerId, track);
            camera = track.isMuted();
        }
        if (hasAudio) {
            mic = audioTracks.get(0).isMuted();
        }
        // Availability is reported first, then the initial mute state, and only then are listeners
        // attached for later changes.
        eventListener.onRemoteTrackAvailableNotify(peerId, hasVideo, hasAudio);
        notifyRemoteMuteState(peerId, mic, camera);
        registerTrackListeners(peerId, audioTracks, videoTracks);
    }

    @Override
    public void onMessageReceived(QNCustomMessage message) {
    }

    @Override
    public void onUserVolumeIndication(List<QNAudioVolumeInfo> list) {
    }

    @Override
    public void onMediaRelayStateChanged(String relayRoom, QNMediaRelayState state) {
    }

    /**
     * Delegates to checkClientInitialized; the mic, camera and switch methods call it before
     * creating tracks.
     */
    public final void ensureInitialized() {
        checkClientInitialized();
    }

}
