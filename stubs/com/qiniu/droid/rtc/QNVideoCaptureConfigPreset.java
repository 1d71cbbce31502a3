/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * camera capture sizes.
 */
package com.qiniu.droid.rtc;

public enum QNVideoCaptureConfigPreset {
    CAPTURE_640x480
}
