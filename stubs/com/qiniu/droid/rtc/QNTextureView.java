/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc): a TextureView a video track plays into. As
 * a sink it keeps the last frame it was given; it draws nothing.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.view.TextureView;

import org.qnwebrtc.VideoFrame;
import org.qnwebrtc.VideoSink;

public class QNTextureView extends TextureView implements QNRenderView, VideoSink {
    public Object eglContext;
    public VideoFrame lastFrame;

    public QNTextureView(Context context) {
        super(context);
    }

    public void init(Object sharedEglContext, Object rendererEvents) {
        eglContext = sharedEglContext;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        lastFrame = frame;
    }
}
