/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.model): where audio plays.
 */
package com.qiniu.droid.rtc.model;

public enum QNAudioDevice {
    SPEAKER_PHONE, EARPIECE
}
