/*
 * Stand-in for Aliyun's RTC SDK (com.alivc.rtc): the engine's own events.
 */
package com.alivc.rtc;

public interface AliRtcEngineEventListener {
    void onConnectionLost();

    void onConnectionRecovery();

    /** result 0 is success, any other value the error code. */
    void onJoinChannelResult(int result, String channel, String userId, int elapsed);

    void onOccurError(int error, String message);
}
