/*
 * Stand-in for Aliyun's RTC SDK (com.alivc.rtc): events about the remote users.
 */
package com.alivc.rtc;

public interface AliRtcEngineNotify {
    void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack,
                                      AliRtcEngine.AliRtcVideoTrack videoTrack);
}
