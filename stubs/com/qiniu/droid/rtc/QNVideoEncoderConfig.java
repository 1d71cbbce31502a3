/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * how video is encoded.
 */
package com.qiniu.droid.rtc;

public class QNVideoEncoderConfig {
    final int width;
    final int height;
    final int frameRate;
    final int bitrate;
    final QNDegradationPreference preference;

    public QNVideoEncoderConfig(int width, int height, int frameRate, int bitrate, QNDegradationPreference preference) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.preference = preference;
    }
}
