/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * the microphone track.
 */
package com.qiniu.droid.rtc;

public interface QNMicrophoneAudioTrack extends QNLocalAudioTrack {
    void setEarMonitorEnabled(boolean enabled);

    boolean isEarMonitorEnabled();

    void setMicrophoneEventListener(QNMicrophoneEventListener listener);

    void setPlayingVolume(float volume);

    float getPlayingVolume();
}
