/*
 * Part of the stand-in for Qiniu's native engine (libqndroid_rtc): the native methods of the
 * project's RTCAudioMusicMixer, as a Robolectric shadow over standin.QiniuEngine. Unknown handles and IDs get
 * false, 0 or null.
 */
package standin.qiniu;

import com.qiniu.droid.rtc.QNAudioMusicMixerState;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.QiniuEngine;

/**
 * Start needs a readable WAV file, else the mixer's onError gets QiniuEngine.ERR_FILE. Each state
 * change goes to the mixer's onStateChanged, each seek to its onMixing.
 */
@Implements(value = RTCAudioMusicMixer.class, isInAndroidSdk = false)
public class ShadowRTCAudioMusicMixer {

    private static QiniuEngine.Music music(long handle) {
        return QiniuEngine.get(handle, QiniuEngine.Music.class);
    }

    private static boolean moveTo(QiniuEngine.Music music, QNAudioMusicMixerState from, QNAudioMusicMixerState to) {
        if (music == null || (from != null && music.state != from)) {
            return false;
        }
        music.state = to;
        music.owner.onStateChanged(to);
        return true;
    }

    @Implementation
    protected static long nativeGetDuration(String filepath) {
        return QiniuEngine.duration(filepath);
    }

    @Implementation
    protected static boolean nativeStart(long handle, int loopCount) {
        QiniuEngine.Music music = music(handle);
        if (music == null) {
            return false;
        }
        if (music.duration <= 0) {
            music.owner.onError(QiniuEngine.ERR_FILE, "not a readable WAV file: " + music.path);
            return false;
        }
        music.loopCount = loopCount;
        music.position = music.startPosition;
        return moveTo(music, null, QNAudioMusicMixerState.MIXING);
    }

    @Implementation
    protected static boolean nativeStop(long handle) {
        QiniuEngine.Music music = music(handle);
        if (music != null) {
            music.position = 0;
        }
        return moveTo(music, null, QNAudioMusicMixerState.STOPPED);
    }

    @Implementation
    protected static boolean nativePause(long handle) {
        return moveTo(music(handle), QNAudioMusicMixerState.MIXING, QNAudioMusicMixerState.PAUSED);
    }

    @Implementation
    protected static boolean nativeResume(long handle) {
        return moveTo(music(handle), QNAudioMusicMixerState.PAUSED, QNAudioMusicMixerState.MIXING);
    }

    @Implementation
    protected static boolean nativeSeekTo(long handle, long seekTo) {
        QiniuEngine.Music music = music(handle);
        if (music == null || seekTo < 0 || seekTo > music.duration) {
            return false;
        }
        music.position = seekTo;
        music.owner.onMixing(seekTo);
        return true;
    }

    @Implementation
    protected static void nativeSetMusicVolume(long handle, float volume) {
        QiniuEngine.Music music = music(handle);
        if (music != null) {
            music.volume = volume;
        }
    }

    @Implementation
    protected static float nativeGetMusicVolume(long handle) {
        QiniuEngine.Music music = music(handle);
        return music == null ? 0 : music.volume;
    }

    @Implementation
    protected static void nativeSetStartPosition(long handle, long position) {
        QiniuEngine.Music music = music(handle);
        if (music != null) {
            music.startPosition = position;
        }
    }

    @Implementation
    protected static long nativeGetStartPosition(long handle) {
        QiniuEngine.Music music = music(handle);
        return music == null ? 0 : music.startPosition;
    }

    @Implementation
    protected static long nativeGetCurrentPosition(long handle) {
        QiniuEngine.Music music = music(handle);
        return music == null ? 0 : music.position;
    }

    @Implementation
    protected static void nativeSetPublishEnabled(long handle, boolean enabled) {
        QiniuEngine.Music music = music(handle);
        if (music != null) {
            music.publish = enabled;
        }
    }

    @Implementation
    protected static boolean nativeIsPublishEnabled(long handle) {
        QiniuEngine.Music music = music(handle);
        return music != null && music.publish;
    }
}
