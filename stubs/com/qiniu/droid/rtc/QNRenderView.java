/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * a view a video track plays into.
 */
package com.qiniu.droid.rtc;

public interface QNRenderView {
}
