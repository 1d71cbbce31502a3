/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc): a client in one room of the stand-in cloud
 * (standin.Cloud). The room and user come from the room token, whose last ':'-separated part is
 * base64url JSON with roomName and userId; a token without them is refused with
 * Cloud.ERR_TOKEN. A remote user's published audio and video arrive as the project's
 * RemoteAudioTrackImpl and RemoteVideoTrackImpl, subscribed at once. Callbacks come on the main
 * looper.
 */
package com.qiniu.droid.rtc;

import android.util.Base64;

import com.qiniu.droid.rtc.track.LocalTrackImpl;
import com.qiniu.droid.rtc.track.RemoteAudioTrackImpl;
import com.qiniu.droid.rtc.track.RemoteTrackImpl;
import com.qiniu.droid.rtc.track.RemoteVideoTrackImpl;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Cloud;
import standin.QiniuEngine;

public class QNRTCClient implements Cloud.Endpoint {

    /** Error code of a connection the network dropped. */
    public static final int ERR_NETWORK = 503;

    /** Error code of a publish before the client is connected. */
    public static final int ERR_NOT_CONNECTED = 409;

    private final QNClientEventListener listener;
    private QNConnectionState state = QNConnectionState.DISCONNECTED;
    private Cloud.Member member;
    private final List<LocalTrackImpl> published = new ArrayList<>();
    private final Map<String, Cloud.Member> seen = new HashMap<>();
    private final Map<String, RemoteAudioTrackImpl> remoteAudio = new HashMap<>();
    private final Map<String, RemoteVideoTrackImpl> remoteVideo = new HashMap<>();

    QNRTCClient(QNClientEventListener listener) {
        this.listener = listener;
    }

    public QNConnectionState getConnectionState() {
        return state;
    }

    public void join(String token) {
        setState(QNConnectionState.CONNECTING, null);
        String room = null;
        String userId = null;
        try {
            // Only roomName and userId are read from the token, and its signature and expiry are
            // not checked, whereas Qiniu's servers verify a room token before a join succeeds.
            String claims = token.substring(token.lastIndexOf(':') + 1);
            JSONObject json = new JSONObject(new String(Base64.decode(claims, Base64.URL_SAFE), StandardCharsets.UTF_8));
            room = json.optString("roomName");
            userId = json.optString("userId");
        } catch (Exception e) {
            // not a room token: refused below
        }
        if (room == null || room.isEmpty() || userId == null || userId.isEmpty()) {
            setState(QNConnectionState.DISCONNECTED, new QNConnectionDisconnectedInfo(
                    QNConnectionDisconnectedInfo.Reason.ERROR, Cloud.ERR_TOKEN, "invalid room token"));
            return;
        }
        setState(QNConnectionState.CONNECTED, null);
        member = Cloud.join(room, userId, this);
    }

    public void leave() {
        if (member == null) {
            return;
        }
        Cloud.leave(member);
        member = null;
        unpublish(published.toArray(new QNLocalTrack[0]));
        seen.clear();
        remoteAudio.clear();
        remoteVideo.clear();
        setState(QNConnectionState.DISCONNECTED, new QNConnectionDisconnectedInfo(
                QNConnectionDisconnectedInfo.Reason.LEAVE, 0, "left"));
    }

    public void publish(QNPublishResultCallback callback, QNLocalTrack... tracks) {
        if (member == null) {
            Cloud.post(() -> callback.onError(ERR_NOT_CONNECTED, "not connected: " + state));
            return;
        }
        for (QNLocalTrack track : tracks) {
            LocalTrackImpl local = (LocalTrackImpl) track;
            QiniuEngine.Track info = QiniuEngine.get(local.getNativeTrack(), QiniuEngine.Track.class);
            if (info != null && !published.contains(local)) {
                published.add(local);
                info.userId = member.userId;
                info.onChange = this::sync;
            }
        }
        sync();
        Cloud.post(callback::onPublished);
    }

    public void unpublish(QNLocalTrack... tracks) {
        for (QNLocalTrack track : tracks) {
            if (track != null && published.remove(track)) {
                QiniuEngine.Track info = QiniuEngine.get(((LocalTrackImpl) track).getNativeTrack(), QiniuEngine.Track.class);
                if (info != null) {
                    info.onChange = null;
                }
            }
        }
        sync();
    }

    private void sync() {
        if (member == null) {
            return;
        }
        boolean audio = false;
        boolean video = false;
        boolean micMuted = false;
        boolean cameraMuted = false;
        for (LocalTrackImpl track : published) {
            if (track.isVideo()) {
                video = true;
                cameraMuted = track.isMuted();
            } else {
                audio = true;
                micMuted = track.isMuted();
            }
        }
        member.set(audio, video, micMuted, cameraMuted);
    }

    private void setState(QNConnectionState state, QNConnectionDisconnectedInfo info) {
        this.state = state;
        Cloud.post(() -> listener.onConnectionStateChanged(state, info));
    }

    private static long remoteTrack(String userId, boolean video, boolean muted) {
        long handle = QiniuEngine.newTrack(userId, video);
        QiniuEngine.Track info = QiniuEngine.get(handle, QiniuEngine.Track.class);
        info.muted = muted;
        info.subscribed = true;
        return handle;
    }

    @Override
    public void onMemberChanged(Cloud.Member other) {
        String userId = other.userId;
        if (seen.put(userId, other) == null) {
            listener.onUserJoined(userId, "");
        }
        List<QNRemoteTrack> added = new ArrayList<>();
        List<QNRemoteTrack> removed = new ArrayList<>();
        List<QNRemoteAudioTrack> audioTracks = new ArrayList<>();
        List<QNRemoteVideoTrack> videoTracks = new ArrayList<>();
        RemoteAudioTrackImpl audio = remoteAudio.get(userId);
        if (other.audio && audio == null) {
            audio = new RemoteAudioTrackImpl(remoteTrack(userId, false, other.micMuted));
            remoteAudio.put(userId, audio);
            added.add(audio);
            audioTracks.add(audio);
        } else if (!other.audio && audio != null) {
            removed.add(remoteAudio.remove(userId));
        } else if (audio != null) {
            QiniuEngine.setMuted(audio.getNativeTrack(), other.micMuted);
        }
        RemoteVideoTrackImpl video = remoteVideo.get(userId);
        if (other.video && video == null) {
            video = new RemoteVideoTrackImpl(remoteTrack(userId, true, other.cameraMuted));
            remoteVideo.put(userId, video);
            added.add(video);
            videoTracks.add(video);
        } else if (!other.video && video != null) {
            removed.add(remoteVideo.remove(userId));
        } else if (video != null) {
            QiniuEngine.setMuted(video.getNativeTrack(), other.cameraMuted);
        }
        unsubscribed(userId, removed);
        if (!added.isEmpty()) {
            listener.onUserPublished(userId, added);
            listener.onSubscribed(userId, audioTracks, videoTracks);
        }
    }

    private void unsubscribed(String userId, List<QNRemoteTrack> tracks) {
        if (tracks.isEmpty()) {
            return;
        }
        for (QNRemoteTrack track : tracks) {
            QiniuEngine.Track info = QiniuEngine.get(((RemoteTrackImpl) track).getNativeTrack(), QiniuEngine.Track.class);
            if (info != null) {
                info.subscribed = false;
            }
        }
        listener.onUserUnpublished(userId, tracks);
    }

    @Override
    public void onMemberLeft(Cloud.Member other) {
        String userId = other.userId;
        seen.remove(userId);
        List<QNRemoteTrack> removed = new ArrayList<>();
        if (remoteAudio.containsKey(userId)) {
            removed.add(remoteAudio.remove(userId));
        }
        if (remoteVideo.containsKey(userId)) {
            removed.add(remoteVideo.remove(userId));
        }
        unsubscribed(userId, removed);
        listener.onUserLeft(userId);
    }

    @Override
    public void onNetwork(boolean up) {
        if (up) {
            setState(QNConnectionState.RECONNECTED, null);
        } else {
            // A network drop goes straight to DISCONNECTED with ERR_NETWORK in this stub, never
            // through RECONNECTING, which the real SDK reports while it retries.
            setState(QNConnectionState.DISCONNECTED, new QNConnectionDisconnectedInfo(
                    QNConnectionDisconnectedInfo.Reason.ERROR, ERR_NETWORK, "network down"));
        }
    }
}
