/*
 * Stand-in for Qiniu's WebRTC fork (org.qnwebrtc, native code that cannot load here): one decoded
 * video frame. It carries its size and time only; no pixels.
 */
package org.qnwebrtc;

public class VideoFrame {
    private final int width;
    private final int height;
    private final long timestampNs;

    public VideoFrame(int width, int height, long timestampNs) {
        this.width = width;
        this.height = height;
        this.timestampNs = timestampNs;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
