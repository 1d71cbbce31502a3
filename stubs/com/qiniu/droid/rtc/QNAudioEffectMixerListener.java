/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * events of an effect mixer.
 */
package com.qiniu.droid.rtc;

public interface QNAudioEffectMixerListener {
    void onEffectFinished(int effectID);

    void onEffectError(int effectID, int what, String msg);

    void onError(int what, String msg);
}
