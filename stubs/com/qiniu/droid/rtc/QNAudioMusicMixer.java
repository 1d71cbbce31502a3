/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * mixes one music file into the local audio.
 */
package com.qiniu.droid.rtc;

public interface QNAudioMusicMixer extends QNAudioFilter {
    boolean start();

    boolean start(int loopCount);

    boolean stop();

    boolean pause();

    boolean resume();

    boolean seekTo(long position);

    void setMixingVolume(float volume);

    float getMixingVolume();

    void setMusicVolume(float volume);

    float getMusicVolume();

    void setStartPosition(long position);

    long getStartPosition();

    long getCurrentPosition();

    void setPublishEnabled(boolean enabled);

    boolean isPublishEnabled();
}
