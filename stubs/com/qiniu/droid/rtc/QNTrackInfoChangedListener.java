/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * changes of a remote track, each empty until overridden.
 */
package com.qiniu.droid.rtc;

public interface QNTrackInfoChangedListener {
    default void onVideoProfileChanged(QNTrackProfile profile) {
    }

    default void onMuteStateChanged(boolean isMuted) {
    }
}
