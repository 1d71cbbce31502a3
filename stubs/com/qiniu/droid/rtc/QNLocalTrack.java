/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * a track this device publishes.
 */
package com.qiniu.droid.rtc;

public interface QNLocalTrack extends QNTrack {
    void setMuted(boolean muted);
}
