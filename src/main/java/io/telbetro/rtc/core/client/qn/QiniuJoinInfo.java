package io.telbetro.rtc.core.client.qn;

import io.telbetro.rtc.core.client.JoinAuth;

/**
 * Qiniu join credentials: the room token, which names the room and the user itself.
 */
public class QiniuJoinInfo implements JoinAuth {
    private final String roomToken;

    public QiniuJoinInfo(String roomToken) {
        this.roomToken = roomToken;
    }

    public String getRoomToken() {
        return roomToken;
    }
}
