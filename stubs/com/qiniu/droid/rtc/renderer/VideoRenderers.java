/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.renderer): hands a remote track's frames to
 * its view and its frame listener.
 */
package com.qiniu.droid.rtc.renderer;

import com.qiniu.droid.rtc.QNVideoFrameListener;

import org.qnwebrtc.VideoFrame;
import org.qnwebrtc.VideoSink;

public final class VideoRenderers {
    public static class VideoFrameDispatcher {
        private VideoSink sink;
        private QNVideoFrameListener listener;

        public synchronized void setVideoSink(VideoSink sink) {
            this.sink = sink;
        }

        public synchronized void setVideoFrameListener(QNVideoFrameListener listener) {
            this.listener = listener;
        }

        public synchronized void onFrame(VideoFrame frame) {
            if (sink != null) {
                sink.onFrame(frame);
            }
            if (listener != null) {
                listener.onVideoFrameAvailable(frame);
            }
        }

        public synchronized void release() {
            sink = null;
            listener = null;
        }
    }
}
