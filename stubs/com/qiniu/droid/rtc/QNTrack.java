/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * a track of audio or video.
 */
package com.qiniu.droid.rtc;

public interface QNTrack {
    String getTrackID();

    String getUserID();

    boolean isVideo();

    boolean isMuted();
}
