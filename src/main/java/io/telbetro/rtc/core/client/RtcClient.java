/*
 * One call on one vendor SDK, which TelbeTroRtc drives through a single instance. join takes a
 * CallRequest whose JoinAuth holds that vendor's credentials. The publish, unpublish and subscribe
 * members control the media, and the view members create, bind, store and remove render views per
 * user. The lifecycle hooks and the remote audio hooks have empty default bodies, so a client that
 * does not need them can leave them out.
 */
package io.telbetro.rtc.core.client;

import android.content.Context;
import android.view.View;

/**
 * One call on one vendor SDK. The members with a default body are hooks that only some clients
 * use.
 */
public interface RtcClient {

    void join(CallRequest callRequest, JoinCallback joinCallback);

    void leave();

    void destroy();

    void setMicMuted(boolean mute);

    void muteCamera(boolean mute);

    void switchCamera();

    void setSpeakerphone(boolean enable);

    void publish();

    void publishAudio();

    void unpublishVideo();

    void unpublishAudio();

    void subscribeRemoteAudio();

    void startRemoteVideo();

    void unsubscribe(String peerId);

    void startPreview();

    View createRenderView(Context context);

    void bindLocalView(View view);

    void bindRemoteView(String userId, View view);

    void setRemoteView(String userId, View view);

    View getRemoteView(String peerId);

    void removeLocalView(View view);

    void removeRemoteView(String peerId);

    View getOrCreateLocalView(boolean isVideoChat, String userId, Context context);

    View getOrCreateRemoteView(boolean isVideoChat, String userId, Context context);

    default void updateLocalView(View localView) {
    }

    default void unmuteRemoteAudio(String userId) {
    }

    default void resumeRemoteAudio(String userId) {
    }

    default void onStart() {
    }

    default void onRestart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onRelease() {
    }
}
