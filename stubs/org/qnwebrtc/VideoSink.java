/*
 * Stand-in for Qiniu's WebRTC fork (org.qnwebrtc): what takes video frames.
 */
package org.qnwebrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
