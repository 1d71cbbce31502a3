/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * events of a source mixer.
 */
package com.qiniu.droid.rtc;

public interface QNAudioSourceMixerListener {
    void onError(int what, String msg);
}
