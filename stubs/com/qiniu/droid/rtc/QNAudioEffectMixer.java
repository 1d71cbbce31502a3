/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * mixes sound effects, by ID, into the local audio.
 */
package com.qiniu.droid.rtc;

public interface QNAudioEffectMixer extends QNAudioFilter {
    QNAudioEffect createAudioEffect(int effectID, String filepath);

    void setPublishEnabled(int effectID, boolean enabled);

    boolean isPublishEnabled(int effectID);

    boolean start(int effectID);

    boolean stop(int effectID);

    boolean pause(int effectID);

    boolean resume(int effectID);

    boolean stopAll();

    boolean pauseAll();

    boolean resumeAll();

    long getCurrentPosition(int effectID);

    void setVolume(int effectID, float volume);

    float getVolume(int effectID);

    void setAllEffectsVolume(float volume);
}
