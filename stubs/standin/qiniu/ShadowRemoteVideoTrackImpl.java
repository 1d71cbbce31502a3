/*
 * Part of the stand-in for Qiniu's native engine (libqndroid_rtc): the native methods of the
 * project's RemoteVideoTrackImpl, as a Robolectric shadow over standin.QiniuEngine. Unknown handles get false, 0 or
 * nothing.
 */
package standin.qiniu;

import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.track.RemoteVideoTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.QiniuEngine;

/**
 * The play target gets the track's frames (QiniuEngine.deliverVideo). A new profile is reported
 * to the track's info-changed listeners.
 */
@Implements(value = RemoteVideoTrackImpl.class, isInAndroidSdk = false)
public class ShadowRemoteVideoTrackImpl extends ShadowRemoteTrackImpl {

    @Implementation
    protected static void nativeAddPlayTarget(long nativeTrackHandle, QNRemoteVideoTrack target) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        if (track != null) {
            track.playTarget = target;
        }
    }

    @Implementation
    protected static void nativeSetProfile(long nativeTrackHandle, QNTrackProfile profile) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        if (track != null && profile != null && track.profile != profile) {
            track.profile = profile;
            for (QNTrackInfoChangedListener listener : track.infoListeners.values()) {
                listener.onVideoProfileChanged(profile);
            }
        }
    }

    @Implementation
    protected static boolean nativeIsMultiProfileEnabled(long nativeTrackHandle) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        return track != null && track.multiProfile;
    }
}
