/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * a local audio track.
 */
package com.qiniu.droid.rtc;

public interface QNLocalAudioTrack extends QNLocalTrack {
    float getVolumeLevel();

    void setVolume(double volume);

    void setAudioFrameListener(QNAudioFrameListener listener);

    boolean addAudioFilter(QNAudioFilter filter);

    boolean removeAudioFilter(QNAudioFilter filter);
}
