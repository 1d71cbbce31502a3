/*
 * Stand-in for Aliyun's RTC SDK (com.alivc.rtc, a native media engine that cannot load here):
 * the credentials of one join.
 */
package com.alivc.rtc;

import java.util.Arrays;

public class AliRtcAuthInfo {
    String appId;
    String nonce;
    String[] gslb;
    long timestamp;
    String token;
    String channelId;
    String userId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setGslb(String[] gslb) {
        this.gslb = gslb;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "{appId=" + appId + ", channel=" + channelId + ", userId=" + userId + ", nonce=" + nonce
                + ", gslb=" + Arrays.toString(gslb) + ", timestamp=" + timestamp + "}";
    }
}
