/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc): the engine, a native media engine talking to
 * Tencent's cloud in the real SDK. This one keeps the state it is told and enters rooms of the
 * stand-in cloud (standin.Cloud); its callbacks come on the main looper. An empty userSig or an
 * sdkAppId of 0 is refused with -Cloud.ERR_TOKEN.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.Cloud;

public class TRTCCloud implements Cloud.Endpoint {

    private static TRTCCloud instance;

    private TRTCCloudListener listener;
    private Cloud.Member member;
    private final Map<String, Cloud.Member> seen = new HashMap<>();

    public int audioRoute; // 0 speakerphone (the default), 1 earpiece
    public boolean frontCamera = true;
    public boolean cameraStarted;
    public boolean localAudioStarted;
    public boolean micMuted;
    public boolean cameraMuted;
    public boolean allRemoteAudioMuted;
    public boolean allRemoteVideoMuted;
    public final Set<String> mutedRemoteAudio = new HashSet<>();
    public TXCloudVideoView localView;
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    public static TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static void destroySharedInstance() {
        if (instance != null) {
            instance.exitRoom();
            instance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.uptimeMillis();
        if (params.userSig == null || params.userSig.isEmpty() || params.sdkAppId == 0) {
            Cloud.post(() -> {
                listener.onError(-Cloud.ERR_TOKEN, "enterRoom refused: no userSig or sdkAppId", null);
                listener.onEnterRoom(-Cloud.ERR_TOKEN);
            });
            return;
        }
        Cloud.post(() -> listener.onEnterRoom(Math.max(1, SystemClock.uptimeMillis() - start)));
        member = Cloud.join(params.strRoomId, params.userId, this);
        sync();
    }

    /**
     * Unlike the Tencent SDK, which reports onExitRoom once the room is left, this stub only
     * leaves the cloud room and calls no listener method.
     */
    public void exitRoom() {
        if (member != null) {
            Cloud.leave(member);
            member = null;
            seen.clear();
        }
    }

    /**
     * Only the value is kept; no audio device is switched, whereas the Tencent SDK moves playback
     * between speakerphone and earpiece.
     */
    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** Opens the camera asked for; while it is open, only the view changes. */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        if (!cameraStarted) {
            this.frontCamera = frontCamera;
        }
        cameraStarted = true;
        if (view != null) {
            localView = view;
        }
        sync();
    }

    public void updateLocalView(TXCloudVideoView view) {
        localView = view;
    }

    public void stopLocalPreview() {
        cameraStarted = false;
        sync();
    }

    /**
     * The quality argument is ignored here; the Tencent SDK sets the capture quality from it.
     */
    public void startLocalAudio(int quality) {
        localAudioStarted = true;
        sync();
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
        sync();
    }

    public void muteLocalAudio(boolean mute) {
        micMuted = mute;
        sync();
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        cameraMuted = mute;
        sync();
    }

    /**
     * The streamType is ignored and one view is kept per user, while the Tencent SDK keeps big,
     * small and sub streams apart.
     */
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void updateRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) {
            mutedRemoteAudio.add(userId);
        } else {
            mutedRemoteAudio.remove(userId);
        }
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allRemoteVideoMuted = mute;
    }

    private void sync() {
        if (member != null) {
            member.set(localAudioStarted, cameraStarted, micMuted, cameraMuted);
        }
    }

    /** A stream is available while it is published and not muted. */
    @Override
    public void onMemberChanged(Cloud.Member other) {
        Cloud.Member before = seen.put(other.userId, other);
        boolean audio = other.audio && !other.micMuted;
        boolean video = other.video && !other.cameraMuted;
        if (before == null ? audio : audio != (before.audio && !before.micMuted)) {
            listener.onUserAudioAvailable(other.userId, audio);
        }
        if (before == null ? video : video != (before.video && !before.cameraMuted)) {
            listener.onUserVideoAvailable(other.userId, video);
        }
    }

    @Override
    public void onMemberLeft(Cloud.Member other) {
        Cloud.Member before = seen.remove(other.userId);
        if (before != null && before.audio && !before.micMuted) {
            listener.onUserAudioAvailable(other.userId, false);
        }
        if (before != null && before.video && !before.cameraMuted) {
            listener.onUserVideoAvailable(other.userId, false);
        }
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
