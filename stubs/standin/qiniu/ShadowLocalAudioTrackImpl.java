/*
 * Part of the stand-in for Qiniu's native engine (libqndroid_rtc): the native methods of the
 * project's LocalAudioTrackImpl, as a Robolectric shadow over standin.QiniuEngine. Unknown handles get false, 0 or
 * nothing.
 */
package standin.qiniu;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioFilter;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;
import com.qiniu.droid.rtc.track.LocalAudioTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.QiniuEngine;

/**
 * A track holds its custom filters by the handle it gives each wrapper, and its mixers by their
 * handles; a mixer attached twice is refused the second time.
 */
@Implements(value = LocalAudioTrackImpl.class, isInAndroidSdk = false)
public class ShadowLocalAudioTrackImpl {

    static QiniuEngine.Track track(long handle) {
        return QiniuEngine.get(handle, QiniuEngine.Track.class);
    }

    private static boolean attach(long trackHandle, long mixerHandle, Class<?> type) {
        QiniuEngine.Track track = track(trackHandle);
        return track != null && QiniuEngine.get(mixerHandle, type) != null && track.mixers.add(mixerHandle);
    }

    private static boolean detach(long trackHandle, long mixerHandle) {
        QiniuEngine.Track track = track(trackHandle);
        return track != null && track.mixers.remove(mixerHandle);
    }

    @Implementation
    protected static float nativeGetVolume(long nativeTrackHandle) {
        // The value is the peak of the last frame passed to QiniuEngine.deliverAudio, and it stays
        // until the next such call. Nothing is measured from live audio as in Qiniu's engine; a
        // track that was never given a frame reads 0.
        QiniuEngine.Track track = track(nativeTrackHandle);
        return track == null ? 0 : track.level;
    }

    @Implementation
    protected static boolean nativeAddAudioFilter(long nativeTrackHandle, RTCAudioFilter filter) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        if (track == null || filter == null) {
            return false;
        }
        filter.nativeHandle = QiniuEngine.add(filter);
        track.filters.put(filter.nativeHandle, filter);
        return true;
    }

    @Implementation
    protected static boolean nativeRemoveAudioFilter(long nativeTrackHandle, long filterHandle) {
        QiniuEngine.Track track = track(nativeTrackHandle);
        return track != null && track.filters.remove(filterHandle) != null && QiniuEngine.remove(filterHandle);
    }

    @Implementation
    protected static boolean nativeAddAudioMusicMixer(long nativeTrackHandle, long mixerHandle) {
        return attach(nativeTrackHandle, mixerHandle, QiniuEngine.Music.class);
    }

    @Implementation
    protected static boolean nativeRemoveAudioMusicMixer(long nativeTrackHandle, long mixerHandle) {
        return detach(nativeTrackHandle, mixerHandle);
    }

    @Implementation
    protected static boolean nativeAddAudioEffectMixer(long nativeTrackHandle, long mixerHandle) {
        return attach(nativeTrackHandle, mixerHandle, QiniuEngine.EffectMixer.class);
    }

    @Implementation
    protected static boolean nativeRemoveAudioEffectMixer(long nativeTrackHandle, long mixerHandle) {
        return detach(nativeTrackHandle, mixerHandle);
    }

    @Implementation
    protected static boolean nativeAddAudioSourceMixer(long nativeTrackHandle, long mixerHandle) {
        return attach(nativeTrackHandle, mixerHandle, QiniuEngine.SourceMixer.class);
    }

    @Implementation
    protected static boolean nativeRemoveAudioSourceMixer(long nativeTrackHandle, long mixerHandle) {
        return detach(nativeTrackHandle, mixerHandle);
    }
}
