package io.telbetro.rtc.core.client;

/**
 * Events a client reports about the connection and the remote users.
 */
public interface RtcEventListener {
    void onConnectionLost();

    void onConnectionRecovery();

    void onOccurError(int error, String msg);

    void onRemoteCameraChanged(String userId, boolean muted);

    void onRemoteMicChanged(String userId, boolean muted);

    void onRemoteTrackAvailableNotify(String userId, boolean video, boolean voice);
}
