/*
 * Part of the stand-in for Qiniu's native engine (libqndroid_rtc): the native methods of the
 * project's RemoteTrackImpl, as a Robolectric shadow over standin.QiniuEngine. Unknown handles get false, 0 or
 * nothing.
 */
package standin.qiniu;

import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.track.RemoteTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

import standin.QiniuEngine;

/** The engine holds each info-changed listener under a handle of its own. */
@Implements(value = RemoteTrackImpl.class, isInAndroidSdk = false)
public class ShadowRemoteTrackImpl {

    static QiniuEngine.Track track(long handle) {
        return QiniuEngine.get(handle, QiniuEngine.Track.class);
    }

    /** Keeps a listener of the track under a new handle of the engine's. */
    static <T> long hold(Map<Long, T> listeners, T listener) {
        if (listener == null) {
            return 0;
        }
        long handle = QiniuEngine.add(listener);
        listeners.put(handle, listener);
        return handle;
    }

    static void drop(Map<Long, ?> listeners, long handle) {
        if (listeners.remove(handle) != null) {
            QiniuEngine.remove(handle);
        }
    }

    @Implementation
    protected static boolean nativeIsSubscribed(long nativeTrackHandle) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        return track != null && track.subscribed;
    }

    @Implementation
    protected static long nativeSetInfoChangedListener(long nativeTrackHandle, QNTrackInfoChangedListener listener) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        return track == null ? 0 : hold(track.infoListeners, listener);
    }

    @Implementation
    protected static void nativeUnSetInfoChangedListener(long nativeTrackHandle, long handle) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        if (track != null) {
            drop(track.infoListeners, handle);
        }
    }
}
