/*
 * Part of the stand-in for Qiniu's native engine (libqndroid_rtc): the native methods of the
 * project's RemoteAudioTrackImpl, as a Robolectric shadow over standin.QiniuEngine. Unknown handles get false, 0 or
 * nothing.
 */
package standin.qiniu;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.track.RemoteAudioTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.QiniuEngine;

/** The volume level is the peak of the last frame the track got (QiniuEngine.deliverAudio). */
@Implements(value = RemoteAudioTrackImpl.class, isInAndroidSdk = false)
public class ShadowRemoteAudioTrackImpl extends ShadowRemoteTrackImpl {

    @Implementation
    protected static void nativeSetVolume(long nativeTrackHandle, double volume) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        if (track != null) {
            track.volume = volume;
        }
    }

    @Implementation
    protected static float nativeGetVolumeLevel(long nativeTrackHandle) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        return track == null ? 0 : track.level;
    }

    @Implementation
    protected static long nativeSetAudioFrameListener(long nativeTrackHandle, QNAudioFrameListener listener) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        return track == null ? 0 : hold(track.frameListeners, listener);
    }

    @Implementation
    protected static void nativeUnSetAudioFrameListener(long nativeTrackHandle, long handle) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        if (track != null) {
            drop(track.frameListeners, handle);
        }
    }
}
