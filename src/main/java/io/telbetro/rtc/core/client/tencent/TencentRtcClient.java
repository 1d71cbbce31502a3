/*
 * Adapts the TRTC SDK to the RtcClient interface. The constructor takes the shared TRTCCloud
 * instance and registers this object as its listener, so SDK callbacks arrive here and are
 * forwarded to the RtcEventListener. join builds TRTC room parameters from a CallRequest whose
 * auth is a TencentToken, and keeps the JoinCallback until onEnterRoom reports the outcome. Views
 * are TXCloudVideoView objects; remoteViews holds those supplied through setRemoteView, and both
 * getOrCreate methods consult it. Of the lifecycle hooks, only onStart does anything.
 */
package io.telbetro.rtc.core.client.tencent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.telbetro.rtc.core.client.JoinCallback;
import io.telbetro.rtc.core.client.RtcClient;
import io.telbetro.rtc.core.client.RtcClientException;
import io.telbetro.rtc.core.client.JoinAuth;
import io.telbetro.rtc.core.client.CallRequest;
import io.telbetro.rtc.core.client.RtcEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TencentRtcClient extends TRTCCloudListener implements RtcClient {

    public static final String TAG = "TencentRTCClient";
    public TRTCCloud trtcCloud;
    public RtcEventListener listener;
    // key: userId
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    /**
     * Set by join and read by onEnterRoom; a later join replaces it, so only the latest join
     * receives the room result.
     */
    public JoinCallback joinCallback;

    public TencentRtcClient(RtcEventListener listener, Context context) {
        this.listener = listener;
        this.trtcCloud = TRTCCloud.sharedInstance(context);
        this.trtcCloud.setListener(this);
    }

    /**
     * Called first by setSpeakerphone, switchCamera, setMicMuted, muteCamera and publish; it
     * throws RtcClientException when trtcCloud is null.
     */
    public final void ensureInitialized() {
        if (Objects.isNull(trtcCloud)) {
            throw new RtcClientException("trtcCloud not initialized");
        }
    }

    @Override
    public void onConnectionLost() {
        // Connection events pass straight through to the listener given at construction.
        this.listener.onConnectionLost();
    }

    @Override
    public void onConnectionRecovery() {
        this.listener.onConnectionRecovery();
    }

    @Override
    public void onEnterRoom(long result) {
        // joinRoom must have stored the callback before calling enterRoom, because this reads it
        // without a null check.
        // The SDK reports success as a positive value. Zero and negative values go to onFailed,
        // narrowed to int as the error code.
        if(result > 0){
            joinCallback.onSuccess();
        }else{
            joinCallback.onFailed((int) result);
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // SDK errors are forwarded with code and message; the extra bundle is dropped.
        listener.onOccurError(errCode, errMsg);
    }

    @Override
    public void resumeRemoteAudio(String userId) {
        trtcCloud.muteRemoteAudio(userId, false);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        // Only the becoming-available case is reported, as video=true and voice=false; a video
        // stream going away produces no event.
        if(available) {
            listener.onRemoteTrackAvailableNotify(userId, available, false);
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        // Mirrors the video case with video=false and voice=true; audio becoming unavailable is
        // not reported.
        if(available) {
            listener.onRemoteTrackAvailableNotify(userId, false, available);
        }
    }

    @Override
    public void destroy() {
        // Releases the process-wide shared TRTCCloud obtained in the constructor.
        TRTCCloud.destroySharedInstance();
    }

    @Override
    public void setSpeakerphone(boolean enable) {
        ensureInitialized();
        trtcCloud.setAudioRoute(enable ? 0 : 1);
    }

    @Override
    public void leave() {
        trtcCloud.exitRoom();
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {
        // Starting the host lifecycle starts local audio capture and unmutes remote audio through
        // publishAudio.
        publishAudio();
    }

    @Override
    public void switchCamera() {
        ensureInitialized();
        trtcCloud.switchCamera();
    }

    @Override
    public void setMicMuted(boolean mute) {
        ensureInitialized();
        trtcCloud.muteLocalAudio(mute);
    }

    @Override
    public void muteCamera(boolean mute) {
        ensureInitialized();
        // Uses the same stream type 0 as publish, so this mute and publish act on the same local
        // stream.
        trtcCloud.muteLocalVideo(0, mute);
    }

    @Override
    public View createRenderView(Context context) {
        return newVideoView(context);
    }

    @Override
    public View getOrCreateLocalView(boolean isVideoChat, String userId, Context context) {
        // The lookup goes to remoteViews by userId. With no entry, a new view is created and local
        // preview started on it. With an entry and isVideoChat, a new view becomes the preview
        // target via updateLocalView. Otherwise the stored view is returned unchanged. Views
        // created here are not added to the map.
        TXCloudVideoView view = findRemoteView(userId);
        if (Objects.isNull(view)) {
            view = newVideoView(context);
            bindLocalView(view);
        } else if (isVideoChat) {
            view = newVideoView(context);
            updateLocalView(view);
        }
        return view;
    }

    @Override
    public View getRemoteView(String userId) {
        return findRemoteView(userId);
    }

    @Override
    public View getOrCreateRemoteView(boolean isVideoChat, String userId, Context context) {
        // Same three cases as the local variant. No stored view creates one and starts the user's
        // remote stream into it. A stored view with isVideoChat is swapped for a new one through
        // updateRemoteView. Otherwise the stored view is returned. Created views are not stored;
        // only setRemoteView fills the map.
        TXCloudVideoView view = findRemoteView(userId);
        if (Objects.isNull(view)) {
            view = newVideoView(context);
            bindRemoteView(userId, view);
        } else if (isVideoChat) {
            view = newVideoView(context);
            trtcCloud.updateRemoteView(userId, 0, view);
        }
        return view;
    }

    @Override
    public void setRemoteView(String userId, View remoteView) {
        // The cast requires a TXCloudVideoView, and any other View type throws ClassCastException.
        // A later call for the same userId replaces the entry.
        this.remoteViews.put(userId, (TXCloudVideoView) remoteView);
    }

    @Override
    public void bindRemoteView(String userId, View view) {
        trtcCloud.startRemoteView(userId, 0, (TXCloudVideoView) view);
    }

    public TXCloudVideoView findRemoteView(String userId) {
        return this.remoteViews.get(userId);
    }

    @Override
    public void unmuteRemoteAudio(String userId) {
        trtcCloud.muteRemoteAudio(userId, false);
    }

    @Override
    public void join(CallRequest request, JoinCallback callback) {

        JoinAuth joinAuth = request.getAuth();
        String roomId = request.getChannelId();
        String userId = request.getUserId();

        // The auth must be a TencentToken; any other JoinAuth type fails this cast with
        // ClassCastException before anything reaches the SDK.
        TencentToken tencentToken = (TencentToken) joinAuth;
        String userSig = tencentToken.getUserSig();
        int sdkAppId = tencentToken.getSdkAppId();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = sdkAppId;
        params.userId = userId;
        params.userSig = userSig;
        // The channel id goes in as the string room id, leaving the numeric roomId field unset.
        params.strRoomId = roomId;

        this.joinCallback = callback;
        trtcCloud.enterRoom(params, 0);
    }

    @Override
    public void bindLocalView(View localView) {
        trtcCloud.startLocalPreview(true, (TXCloudVideoView) localView);
    }

    @Override
    public void updateLocalView(View localView) {
        trtcCloud.updateLocalView((TXCloudVideoView) localView);
    }

    public TXCloudVideoView newVideoView(Context context) {
        return new TXCloudVideoView(context);
    }

    @Override
    public void publishAudio() {
        // Also reached from onStart and publish, so each of them both starts the microphone and
        // unmutes every remote user's audio.
        trtcCloud.startLocalAudio(2);
        // default enable playing remote audio
        trtcCloud.muteAllRemoteAudio(false);
    }

    @Override
    public void publish() {
        ensureInitialized();
        // Camera on and its stream published, then the microphone as publishAudio does.
        trtcCloud.startLocalPreview(true, null);
        trtcCloud.muteLocalVideo(0, false);
        publishAudio();
    }

    @Override
    public void unpublishVideo() {
        // Stops the camera preview started by publish or bindLocalView; local audio keeps running.
        trtcCloud.stopLocalPreview();
    }

    @Override
    public void unpublishAudio() {
        // Counterpart of the startLocalAudio call in publishAudio.
        trtcCloud.stopLocalAudio();
    }

    @Override
    public void subscribeRemoteAudio() {
        // Same SDK call as the second step of publishAudio, without starting the microphone.
        trtcCloud.muteAllRemoteAudio(false);
    }

    @Override
    public void startRemoteVideo() {
        // Unmutes video of all remote users at once; each user's picture still needs
        // startRemoteView through bindRemoteView or getOrCreateRemoteView.
        trtcCloud.muteAllRemoteVideoStreams(false);
    }

    /**
     * No-op for this vendor, like removeLocalView, removeRemoteView and unsubscribe below.
     */
    @Override
    public void startPreview() {
    }

    @Override
    public void removeLocalView(View view) {
    }

    @Override
    public void removeRemoteView(String userId) {
    }

    @Override
    public void unsubscribe(String userId) {
    }
}
