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

import standin.QiniuEngine;

/** The engine holds each info-changed listener under a handle of its own. */
@Implements(value = RemoteTrackImpl.class, isInAndroidSdk = false)
public class ShadowRemoteTrackImpl {

    static QiniuEngine.Track track(long handle) {
        return QiniuEngine.get(handle, QiniuEngine.Track.class);
    }

    @Implementation
    protected static boolean nativeIsSubscribed(long nativeTrackHandle) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        return track != null && track.subscribed;
    }

    @Implementation
    protected static long nativeSetInfoChangedListener(long nativeTrackHandle, QNTrackInfoChangedListener listener) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        if (track == null || listener == null) {
            return 0;
        }
        long handle = QiniuEngine.add(listener);
        track.infoListeners.put(handle, listener);
        return handle;
    }

    @Implementation
    protected static void nativeUnSetInfoChangedListener(long nativeTrackHandle, long handle) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        if (track != null && track.infoListeners.remove(handle) != null) {
            QiniuEngine.remove(handle);
        }
    }
}
