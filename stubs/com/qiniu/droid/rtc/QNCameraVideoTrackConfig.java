/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * how a camera track captures and encodes.
 */
package com.qiniu.droid.rtc;

public class QNCameraVideoTrackConfig {
    final String tag;
    QNCameraFacing cameraFacing = QNCameraFacing.FRONT;
    QNVideoCaptureConfigPreset captureConfig;
    QNVideoEncoderConfig encoderConfig;

    public QNCameraVideoTrackConfig(String tag) {
        this.tag = tag;
    }

    public QNCameraVideoTrackConfig setCameraFacing(QNCameraFacing cameraFacing) {
        this.cameraFacing = cameraFacing;
        return this;
    }

    public QNCameraVideoTrackConfig setVideoCaptureConfig(QNVideoCaptureConfigPreset captureConfig) {
        this.captureConfig = captureConfig;
        return this;
    }

    public QNCameraVideoTrackConfig setVideoEncoderConfig(QNVideoEncoderConfig encoderConfig) {
        this.encoderConfig = encoderConfig;
        return this;
    }
}
