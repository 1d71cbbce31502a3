/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * the states of a media relay.
 */
package com.qiniu.droid.rtc;

public enum QNMediaRelayState {
    SUCCESS, STOPPED
}
