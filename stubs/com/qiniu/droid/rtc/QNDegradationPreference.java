/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * what an encoder keeps under load.
 */
package com.qiniu.droid.rtc;

public enum QNDegradationPreference {
    MAINTAIN_FRAMERATE
}
