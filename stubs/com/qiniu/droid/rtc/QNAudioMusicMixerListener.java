/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * events of a music mixer.
 */
package com.qiniu.droid.rtc;

public interface QNAudioMusicMixerListener {
    void onMixing(long progress);

    void onStateChanged(QNAudioMusicMixerState state);

    void onError(int what, String msg);
}
