/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * a processor the local audio passes through.
 */
package com.qiniu.droid.rtc;

public interface QNAudioFilter {
    /** Returns true when it wrote outFrame. */
    boolean adaptAudioFrame(QNAudioFrame inFrame, QNAudioFrame outFrame);

    String getName();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
