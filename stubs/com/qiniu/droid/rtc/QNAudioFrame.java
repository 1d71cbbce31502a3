/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc, a native media engine that cannot load here):
 * one frame of PCM audio.
 */
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

public class QNAudioFrame {
    private final ByteBuffer data;
    private final int size;
    private final int bitsPerSample;
    private final int sampleRate;
    private final int numberOfChannels;

    public QNAudioFrame(ByteBuffer data, int size, int bitsPerSample, int sampleRate, int numberOfChannels) {
        this.data = data;
        this.size = size;
        this.bitsPerSample = bitsPerSample;
        this.sampleRate = sampleRate;
        this.numberOfChannels = numberOfChannels;
    }

    public ByteBuffer getData() {
        return data;
    }

    public int getSize() {
        return size;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }
}
