/*
 * Remote video track that registers itself with native code when built and feeds frames from
 * onFrame into a VideoFrameDispatcher, which passes them to a render view sink and a frame
 * listener. play attaches a QNSurfaceView or QNTextureView, set up with the shared EGL context, as
 * the sink. Destroy releases and nulls the dispatcher, after which play, listener changes and
 * frames are ignored. Each public method and onFrame synchronize on the track.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNRenderView;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.core.RenderHelper;
import com.qiniu.droid.rtc.renderer.VideoRenderers.VideoFrameDispatcher;

import org.qnwebrtc.VideoFrame;
import org.qnwebrtc.VideoSink;

public class RemoteVideoTrackImpl extends RemoteTrackImpl implements QNRemoteVideoTrack {
    /**
     * Becomes null after destroy, so every use checks it first.
     */
    private VideoFrameDispatcher frameDispatcher = new VideoFrameDispatcher();

    public RemoteVideoTrackImpl(long nativeHandle) {
        super(nativeHandle);
        // Registers this track during construction, before any subclass setup runs.
        nativeAddPlayTarget(getNativeTrack(), this);
    }

    @Override
    public synchronized void play(QNRenderView renderView) {
        // play(null) detaches the sink even on an invalid track; it is the only case that gets
        // past the validity check.
        if (renderView == null && frameDispatcher != null) {
            frameDispatcher.setVideoSink((VideoSink) null);
            return;
        } else if (!isValid()) {
            warnInvalid();
            return;
        }
        // Any other QNRenderView type leaves the sink null but is still attached, so the
        // dispatcher is given null.
        VideoSink videoSink = null;
        if (renderView instanceof QNSurfaceView) {
            videoSink = (QNSurfaceView) renderView;
            ((QNSurfaceView) videoSink).init(RenderHelper.getEglContext(), null);
        } else if (renderView instanceof QNTextureView) {
            videoSink = (QNTextureView) renderView;
            ((QNTextureView) videoSink).init(RenderHelper.getEglContext(), null);
        }
        RenderHelper.attachRenderView(renderView);
        if (frameDispatcher != null) {
            frameDispatcher.setVideoSink(videoSink);
        }
    }

    @Override
    public synchronized void setProfile(QNTrackProfile profile) {
        if (!isValid()) {
            warnInvalid();
            return;
        }
        nativeSetProfile(getNativeTrack(), profile);
    }

    @Override
    public boolean isMultiProfileEnabled() {
        synchronized (this) {
            if (isValid()) {
                return nativeIsMultiProfileEnabled(getNativeTrack());
            }
            warnInvalid();
        }
        return false;
    }

    @Override
    public synchronized void setVideoFrameListener(QNVideoFrameListener videoFrameListener) {
        if (frameDispatcher != null) {
            frameDispatcher.setVideoFrameListener(videoFrameListener);
        }
    }

    /**
     * Synchronized with destroy, so a frame never reaches a dispatcher that is being released.
     */
    synchronized void onFrame(VideoFrame videoFrame) {
        if (frameDispatcher != null) {
            frameDispatcher.onFrame(videoFrame);
        }
    }

    @Override
    public synchronized void destroy() {
        // Base teardown runs first; then the dispatcher is released and dropped.
        super.destroy();
        if (frameDispatcher != null) {
            frameDispatcher.release();
            frameDispatcher = null;
        }
    }

    private static native void nativeAddPlayTarget(long nativeTrackHandle, QNRemoteVideoTrack track);

    private static native void nativeSetProfile(long nativeTrackHandle, QNTrackProfile profile);

    private static native boolean nativeIsMultiProfileEnabled(long nativeTrackHandle);
}
