/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * receives the frames of a remote video.
 */
package com.qiniu.droid.rtc;

import org.qnwebrtc.VideoFrame;

public interface QNVideoFrameListener {
    void onVideoFrameAvailable(VideoFrame frame);
}
