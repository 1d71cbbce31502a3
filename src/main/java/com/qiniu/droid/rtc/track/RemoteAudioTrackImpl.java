/*
 * Remote audio track whose volume and level calls go to native code. Its frame listener is
 * registered natively through a wrapper that copies each frame and posts the copy to the render
 * callback handler. The native registration handle is kept so that a later listener change or
 * destroy can unregister it.
 */
package com.qiniu.droid.rtc.track;

import android.os.Handler;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.core.RenderHelper;

import java.nio.ByteBuffer;

public class RemoteAudioTrackImpl extends RemoteTrackImpl implements QNRemoteAudioTrack {

    /**
     * Handle returned by the native registration; 0 means no listener is registered.
     */
    private long frameListenerHandle;

    public RemoteAudioTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    public synchronized void setVolume(double volume) {
        if (!isValid()) {
            warnInvalid();
            return;
        }
        nativeSetVolume(getNativeTrack(), volume);
    }

    @Override
    public float getVolumeLevel() {
        synchronized (this) {
            if (!isValid()) {
                warnInvalid();
                return 0.f;
            } else {
                return nativeGetVolumeLevel(getNativeTrack());
            }
        }
    }

    @Override
    public synchronized void setAudioFrameListener(final QNAudioFrameListener listener) {
        if (!isValid()) {
            warnInvalid();
            return;
        }

        // The old registration is removed before any new one is made, so passing null only
        // unregisters.
        if (frameListenerHandle != 0) {
            nativeUnSetAudioFrameListener(getNativeTrack(), frameListenerHandle);
            frameListenerHandle = 0;
        }
        if (listener != null) {
            // Each call creates a new wrapper bound to the current callback handler.
            frameListenerHandle = nativeSetAudioFrameListener(getNativeTrack(), new WrapperFrameListener(listener, RenderHelper.getCallbackHandler()));
        }
    }

    @Override
    public synchronized void destroy() {
        // An already invalid track only warns; neither the listener nor the base track is released
        // here.
        if (!isValid()) {
            warnInvalid();
            return;
        }

        if (frameListenerHandle != 0) {
            nativeUnSetAudioFrameListener(getNativeTrack(), frameListenerHandle);
            frameListenerHandle = 0;
        }

        super.destroy();
    }

    private static native void nativeSetVolume(long nativeTrackHandle, double volume);

    private static native float nativeGetVolumeLevel(long nativeTrackHandle);

    private static native long nativeSetAudioFrameListener(long nativeTrackHandle, QNAudioFrameListener audioFrameListener);

    private static native void nativeUnSetAudioFrameListener(long nativeTrackHandle, long frameListenerHandle);

    /**
     * A static nested class, so it holds no reference to the track.
     */
    static class WrapperFrameListener implements QNAudioFrameListener {
        private final QNAudioFrameListener listener;
        private final Handler handler;

        WrapperFrameListener(QNAudioFrameListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void onAudioFrameAvailable(ByteBuffer byteBuffer, int length, int numberOfChannels, int sampleBits, int sampleRate) {
            // Native may reuse the buffer once this method returns, so a copy of the frame is
            // posted.
            ByteBuffer source = byteBuffer.duplicate();
            // duplicate shares the content but has its own position and limit, so the caller's
            // buffer is not moved. Example: position 16 and length 640 give limit 656, so exactly
            // 640 bytes are copied; a limit past the capacity throws IllegalArgumentException.
            source.limit(source.position() + length);
            // The copy keeps the source byte order; after flip it reads from 0 up to length.
            ByteBuffer frame = ByteBuffer.allocateDirect(length).order(byteBuffer.order());
            frame.put(source).flip();
            // The listener runs later on the handler's thread with the copy, along with the format
            // values captured here.
            handler.post(() -> listener.onAudioFrameAvailable(frame, length, numberOfChannels, sampleBits, sampleRate));
        }
    }

}
