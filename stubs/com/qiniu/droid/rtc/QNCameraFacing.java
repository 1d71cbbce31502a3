/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * which camera.
 */
package com.qiniu.droid.rtc;

public enum QNCameraFacing {
    FRONT, BACK
}
