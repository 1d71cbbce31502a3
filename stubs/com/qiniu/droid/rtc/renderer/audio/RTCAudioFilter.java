/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.renderer.audio): wraps an app's QNAudioFilter
 * for the engine, which sets nativeHandle when it takes the filter.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFilter;

public class RTCAudioFilter {
    public final QNAudioFilter filter;
    public long nativeHandle;

    public RTCAudioFilter(QNAudioFilter filter) {
        this.filter = filter;
    }
}
