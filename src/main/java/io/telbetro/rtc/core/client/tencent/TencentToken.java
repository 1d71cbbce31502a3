package io.telbetro.rtc.core.client.tencent;

import io.telbetro.rtc.core.client.JoinAuth;

/**
 * Tencent join credentials: the user signature and the application id it was signed for.
 */
public class TencentToken implements JoinAuth {
    private final String userSig;
    private final int sdkAppId;

    public TencentToken(String userSig, int sdkAppId) {
        this.userSig = userSig;
        this.sdkAppId = sdkAppId;
    }

    public String getUserSig() {
        return userSig;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }
}
