/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * one sound effect of an effect mixer.
 */
package com.qiniu.droid.rtc;

public interface QNAudioEffect {
    int getID();

    String getFilePath();

    void setStartPosition(long position);

    long getStartPosition();

    void setLoopCount(int loopCount);

    int getLoopCount();
}
