/*
 * Part of the stand-in for Qiniu's native engine (libqndroid_rtc): the native methods of the
 * project's RTCAudioSourceMixer, as a Robolectric shadow over standin.QiniuEngine. Unknown handles and IDs get
 * false, 0 or null.
 */
package standin.qiniu;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import standin.QiniuEngine;

/**
 * Sources live in their mixer by ID; a second source under an ID takes the ID over. A pushed frame
 * is counted and answered with the bytes taken.
 */
@Implements(value = RTCAudioSourceMixer.class, isInAndroidSdk = false)
public class ShadowRTCAudioSourceMixer {

    private static QiniuEngine.SourceMixer mixer(long handle) {
        return QiniuEngine.get(handle, QiniuEngine.SourceMixer.class);
    }

    private static QiniuEngine.Source source(long handle, int sourceID) {
        QiniuEngine.SourceMixer mixer = mixer(handle);
        return mixer == null ? null : mixer.sources.get(sourceID);
    }

    @Implementation
    protected static long nativeCreateAudioSource(long handle, int sourceID, boolean encodedStream) {
        QiniuEngine.SourceMixer mixer = mixer(handle);
        if (mixer == null) {
            return 0;
        }
        QiniuEngine.Source source = QiniuEngine.newSource(sourceID, encodedStream);
        mixer.sources.put(sourceID, source);
        return source.handle;
    }

    @Implementation
    protected static void nativeDestroyAudioSource(long handle, long sourceHandle) {
        QiniuEngine.SourceMixer mixer = mixer(handle);
        QiniuEngine.Source source = QiniuEngine.get(sourceHandle, QiniuEngine.Source.class);
        if (mixer != null && source != null) {
            mixer.sources.remove(source.id, source);
            QiniuEngine.remove(sourceHandle);
        }
    }

    @Implementation
    protected static void nativeSetPublishEnabled(long handle, int sourceID, boolean enabled) {
        QiniuEngine.Source source = source(handle, sourceID);
        if (source != null) {
            source.publish = enabled;
        }
    }

    @Implementation
    protected static boolean nativeIsPublishEnabled(long handle, int sourceID) {
        QiniuEngine.Source source = source(handle, sourceID);
        return source != null && source.publish;
    }

    @Implementation
    protected static void nativeSetVolume(long handle, int sourceID, float volume) {
        QiniuEngine.Source source = source(handle, sourceID);
        if (source != null) {
            source.volume = volume;
        }
    }

    @Implementation
    protected static float nativeGetVolume(long handle, int sourceID) {
        QiniuEngine.Source source = source(handle, sourceID);
        return source == null ? 0 : source.volume;
    }

    @Implementation
    protected static void nativeSetAllSourcesVolume(long handle, float volume) {
        QiniuEngine.SourceMixer mixer = mixer(handle);
        if (mixer != null) {
            mixer.sources.values().forEach(source -> source.volume = volume);
        }
    }

    @Implementation
    protected static int nativePushAudioFrame(long handle, int sourceID, ByteBuffer frame, int size,
                                              int bitsPerSample, int sampleRate, int channels) {
        QiniuEngine.Source source = source(handle, sourceID);
        if (source == null || frame == null || size <= 0 || size > frame.capacity()) {
            return 0;
        }
        source.bytes += size;
        return size;
    }
}
