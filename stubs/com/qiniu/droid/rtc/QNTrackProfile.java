/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * the quality layers of a remote video.
 */
package com.qiniu.droid.rtc;

public enum QNTrackProfile {
    LOW, MEDIUM, HIGH
}
