/*
 * Base for remote tracks: it adds a subscription query and a track info listener whose native
 * registration is tracked by a handle. Callbacks arrive through a wrapper that reposts each one
 * onto the main looper, so the user's listener runs on the main thread. Listener changes and
 * destroy share the track monitor, and destroy unregisters the listener before the base teardown.
 */
package com.qiniu.droid.rtc.track;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.QNTrackProfile;

public class RemoteTrackImpl extends TrackImpl implements QNRemoteTrack {
    /**
     * Native registration handle for the info listener; 0 means none.
     */
    private long infoChangedListenerHandle;

    public RemoteTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    public boolean isSubscribed() {
        synchronized (this) {
            // An invalid track warns and answers not subscribed.
            if (isValid()) {
                return nativeIsSubscribed(getNativeTrack());
            }
            warnInvalid();
        }
        return false;
    }

    @Override
    public synchronized void setTrackInfoChangedListener(QNTrackInfoChangedListener listener) {
        if (!isValid()) {
            warnInvalid();
            return;
        }

        // Unregister first so that at most one native registration exists at a time.
        if (infoChangedListenerHandle != 0) {
            nativeUnSetInfoChangedListener(getNativeTrack(), infoChangedListenerHandle);
            infoChangedListenerHandle = 0;
        }

        if (listener != null) {
            // Each listener gets a new wrapper and a new Handler on the main looper.
            infoChangedListenerHandle =
                    nativeSetInfoChangedListener(getNativeTrack(), new WrapperInfoChangedListener(listener, new Handler(Looper.getMainLooper())));
        }
    }

    @Override
    public synchronized void destroy() {
        // When the track is already invalid this only warns and returns.
        if (!isValid()) {
            warnInvalid();
            return;
        }

        if (infoChangedListenerHandle != 0) {
            nativeUnSetInfoChangedListener(getNativeTrack(), infoChangedListenerHandle);
            infoChangedListenerHandle = 0;
        }

        super.destroy();
    }

    @Override
    public String toString() {
        // Each part is read through the getters at the time of the call.
        return "[userId: " + getUserID() +
                ", trackId:" + getTrackID() +
                ", video:" + isVideo() +
                ", mute:" + isMuted() + "]";
    }

    private static native boolean nativeIsSubscribed(long nativeTrackHandle);

    private static native long nativeSetInfoChangedListener(long nativeTrackHandle, QNTrackInfoChangedListener listener);

    private static native void nativeUnSetInfoChangedListener(long nativeTrackHandle, long handle);

    /**
     * An inner class, so each wrapper keeps a reference to its enclosing track; both callbacks
     * post to the same handler, so they run in the order they arrive.
     */
    class WrapperInfoChangedListener implements QNTrackInfoChangedListener {
        private final QNTrackInfoChangedListener listener;
        private final Handler handler;

        WrapperInfoChangedListener(QNTrackInfoChangedListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void onVideoProfileChanged(final QNTrackProfile videoProfile) {
            // The profile object is posted as received, not copied.
            handler.post(() -> listener.onVideoProfileChanged(videoProfile));
        }

        @Override
        public void onMuteStateChanged(final boolean isMute) {
            handler.post(() -> listener.onMuteStateChanged(isMute));
        }
    }
}
