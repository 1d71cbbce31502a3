/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * the volume of one user, in a volume indication.
 */
package com.qiniu.droid.rtc;

public class QNAudioVolumeInfo {
}
