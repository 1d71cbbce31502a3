/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * mixes external audio sources, by ID, into the local audio.
 */
package com.qiniu.droid.rtc;

public interface QNAudioSourceMixer extends QNAudioFilter {
    QNAudioSource createAudioSource(int sourceID);

    QNAudioSource createAudioSource(int sourceID, boolean encodedStream);

    void setPublishEnabled(int sourceID, boolean enabled);

    boolean isPublishEnabled(int sourceID);

    void setVolume(int sourceID, float volume);

    float getVolume(int sourceID);

    void setAllSourcesVolume(float volume);

    int pushAudioFrame(int sourceID, QNAudioFrame frame);
}
