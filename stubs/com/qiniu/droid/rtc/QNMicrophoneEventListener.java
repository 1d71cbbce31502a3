/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * events of the microphone; none is sent by this stand-in.
 */
package com.qiniu.droid.rtc;

public interface QNMicrophoneEventListener {
}
