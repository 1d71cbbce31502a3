/*
 * Immutable holder for the five Aliyun join values. The constructor stores each value as given,
 * without checks, and each getter returns it unchanged. The timestamp is a boxed Long, so it can
 * be null.
 */
package io.telbetro.rtc.core.client.aliyun;

import io.telbetro.rtc.core.client.JoinAuth;

/**
 * Aliyun join credentials, as the app server hands them out.
 */
public class AliRtcJoinInfo implements JoinAuth {
    private final String appId;
    private final String nonce;
    private final String gslb;
    private final Long timestamp;
    private final String token;

    public AliRtcJoinInfo(String appId, String nonce, String gslb, Long timestamp, String token) {
        this.appId = appId;
        this.nonce = nonce;
        this.gslb = gslb;
        this.timestamp = timestamp;
        this.token = token;
    }

    public String getAppId() {
        return appId;
    }

    public String getNonce() {
        return nonce;
    }

    public String getGslb() {
        return gslb;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }
}
