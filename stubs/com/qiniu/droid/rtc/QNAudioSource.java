/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * one external audio source of a source mixer.
 */
package com.qiniu.droid.rtc;

public interface QNAudioSource {
    int getID();
}
