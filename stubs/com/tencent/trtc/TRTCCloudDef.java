/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc, a native media engine that cannot load
 * here): the parameters of one room entry.
 */
package com.tencent.trtc;

public class TRTCCloudDef {
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public String strRoomId;
    }
}
