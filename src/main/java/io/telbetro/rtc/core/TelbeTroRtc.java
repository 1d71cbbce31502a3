/*
 * Static facade over one current RtcClient and the local user id, both shared by every method.
 * createRTCClient replaces the client, acceptCall creates it only when there is none, and
 * destroyEngine clears it. Every other call goes straight to the current client, so it needs one
 * of those two first. The permission helpers go through PermissionUtils, and
 * onRequestPermissionsResult hands the activity's answer back to it.
 */
package io.telbetro.rtc.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import io.telbetro.rtc.core.client.CallRequest;
import io.telbetro.rtc.core.client.JoinCallback;
import io.telbetro.rtc.core.client.RtcClient;
import io.telbetro.rtc.core.client.RtcEventListener;
import io.telbetro.rtc.core.client.VendorType;
import io.telbetro.rtc.core.client.aliyun.AliRtcClient;
import io.telbetro.rtc.core.client.qn.QiniuRtcClient;
import io.telbetro.rtc.core.client.tencent.TencentRtcClient;
import io.telbetro.rtc.core.utils.PermissionUtils;

/**
 * Entry point of the plugin: holds the one current RtcClient and the local user's id, and turns
 * each plugin call into calls on that client.
 */
public class TelbeTroRtc {

    /**
     * The payload depends on the call. acceptCall passes the channel id on success and the integer
     * reason on failure. The permission requests pass the array of permissions they asked for.
     */
    public interface ResultCallback {
        void onSuccess(Object o);

        void onFailed(Object o);
    }

    /**
     * Null before the first create and again after destroyEngine.
     */
    private static RtcClient client;
    private static String localUserId;

    public static void createRTCClient(String vendor, String userId, Context context, RtcEventListener listener) {
        // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name. ALI
        // and QN get their own clients; TX and any other constant go to Tencent.
        switch (VendorType.valueOf(vendor)) {
            case ALI:
                client = new AliRtcClient(listener, context);
                break;
            case QN:
                client = new QiniuRtcClient(listener, context);
                break;
            default:
                client = new TencentRtcClient(listener, context);
                break;
        }
        localUserId = userId;
    }

    public static void joinChannel(CallRequest request, JoinCallback callback) {
        client.join(request, callback);
    }

    /**
     * Joins the call, creating the client from the request when there is none yet, then publishes
     * camera and microphone for a video call, the microphone alone otherwise.
     */
    public static void acceptCall(CallRequest request, Context context, ResultCallback callback, RtcEventListener listener) {
        // An existing client is reused as it is, even when the request names another vendor.
        if (client == null) {
            createRTCClient(request.getVendor().name(), request.getUserId(), context, listener);
        }
        // Keeps the client that joined, so the callback publishes on it even if the static field
        // is changed or cleared before the join completes.
        RtcClient rtcClient = client;
        rtcClient.join(request, new JoinCallback() {
            @Override
            public void onSuccess() {
                if (request.isVideo()) {
                    rtcClient.publish();
                } else {
                    rtcClient.publishAudio();
                }
                callback.onSuccess(request.getChannelId());
            }

            @Override
            public void onFailed(int reason) {
                callback.onFailed(reason);
            }
        });
    }

    public static void muteMic(boolean mute) {
        client.setMicMuted(mute);
    }

    public static void muteCamera(boolean mute) {
        client.muteCamera(mute);
    }

    public static void switchCamera() {
        client.switchCamera();
    }

    public static void enableSpeaker(boolean enable) {
        client.setSpeakerphone(enable);
    }

    public static void callVideo() {
        client.publish();
    }

    public static void callAudio() {
        client.publishAudio();
    }

    public static void endCallVideo() {
        client.unpublishVideo();
    }

    public static void endCallAudio() {
        client.unpublishAudio();
    }

    public static void playRemoteAudio() {
        client.subscribeRemoteAudio();
    }

    public static void playRemoteVideo() {
        client.startRemoteVideo();
    }

    public static void leaveChannel() {
        client.leave();
    }

    public static void destroyEngine() {
        client.destroy();
        // Clearing the field lets the next acceptCall create a fresh client.
        client = null;
    }

    /**
     * The local user gets the local preview, anyone else that user's remote video. The clients do
     * not store the views they create, so the view is stored here.
     */
    public static View getOrCreateRemoteView(boolean isVideoChat, String userId, Context context) {
        // A user id equal to localUserId gets the local preview. While localUserId is still null,
        // every user goes to the remote branch.
        View view = userId.equals(localUserId)
                ? client.getOrCreateLocalView(isVideoChat, userId, context)
                : client.getOrCreateRemoteView(isVideoChat, userId, context);
        client.setRemoteView(userId, view);
        return view;
    }

    public static void requestVideoCallPermission(Context context, ResultCallback callback) {
        requestPermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, callback);
    }

    public static void requestVoiceCallPermission(Context context, ResultCallback callback) {
        requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, callback);
    }

    private static void requestPermissions(Context context, String[] permissions, ResultCallback callback) {
        // The context must be an Activity; anything else throws ClassCastException.
        PermissionUtils.requestPermissions((Activity) context, permissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onSuccess(permissions);
            }

            @Override
            public void onDenied() {
                callback.onFailed(permissions);
            }
        });
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the activity's permission result to PermissionUtils, the same helper that sent
        // the request.
        PermissionUtils.handlePermissionResult(context, requestCode, permissions, grantResults);
    }
}
