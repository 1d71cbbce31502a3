/*
 * Part of the stand-in for Qiniu's native engine (libqndroid_rtc): the native methods of the
 * project's MicrophoneAudioTrackImpl, as a Robolectric shadow over standin.QiniuEngine. Unknown handles get false, 0 or
 * nothing.
 */
package standin.qiniu;

import com.qiniu.droid.rtc.track.MicrophoneAudioTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.QiniuEngine;

@Implements(value = MicrophoneAudioTrackImpl.class, isInAndroidSdk = false)
public class ShadowMicrophoneAudioTrackImpl extends ShadowLocalAudioTrackImpl {

    @Implementation
    protected static void nativeSetEarMonitorEnabled(long nativeTrackHandle, boolean enabled) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        if (track != null) {
            track.earMonitor = enabled;
        }
    }

    @Implementation
    protected static boolean nativeIsEarMonitorEnabled(long nativeTrackHandle) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        return track != null && track.earMonitor;
    }

    @Implementation
    protected static void nativeSetPlayingVolume(long nativeTrackHandle, float volume) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        if (track != null) {
            track.playingVolume = volume;
        }
    }

    @Implementation
    protected static float nativeGetPlayingVolume(long nativeTrackHandle) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        return track == null ? 0 : track.playingVolume;
    }
}
