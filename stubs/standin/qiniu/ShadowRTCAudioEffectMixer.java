/*
 * Part of the stand-in for Qiniu's native engine (libqndroid_rtc): the native methods of the
 * project's RTCAudioEffectMixer, as a Robolectric shadow over standin.QiniuEngine. Unknown handles and IDs get
 * false, 0 or null.
 */
package standin.qiniu;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.QiniuEngine;

/**
 * Effects live in their mixer by ID. Starting an effect needs a readable WAV file, else the
 * mixer's onEffectError gets QiniuEngine.ERR_FILE.
 */
@Implements(value = RTCAudioEffectMixer.class, isInAndroidSdk = false)
public class ShadowRTCAudioEffectMixer {

    private static QiniuEngine.EffectMixer mixer(long handle) {
        return QiniuEngine.get(handle, QiniuEngine.EffectMixer.class);
    }

    private static QiniuEngine.Effect effect(long handle, int effectID) {
        QiniuEngine.EffectMixer mixer = mixer(handle);
        return mixer == null ? null : mixer.effects.get(effectID);
    }

    @Implementation
    protected static long nativeCreateAudioEffect(long handle, int effectID, String filepath) {
        QiniuEngine.EffectMixer mixer = mixer(handle);
        if (mixer == null || mixer.effects.containsKey(effectID)) {
            return 0;
        }
        QiniuEngine.Effect effect = QiniuEngine.newEffect(effectID, filepath);
        mixer.effects.put(effectID, effect);
        return effect.handle;
    }

    @Implementation
    protected static void nativeDestroyAudioEffect(long handle, long effectHandle) {
        QiniuEngine.EffectMixer mixer = mixer(handle);
        QiniuEngine.Effect effect = QiniuEngine.get(effectHandle, QiniuEngine.Effect.class);
        if (mixer != null && effect != null && mixer.effects.remove(effect.id, effect)) {
            QiniuEngine.remove(effectHandle);
        }
    }

    @Implementation
    protected static void nativeSetPublishEnabled(long handle, int effectID, boolean enabled) {
        QiniuEngine.Effect effect = effect(handle, effectID);
        if (effect != null) {
            effect.publish = enabled;
        }
    }

    @Implementation
    protected static boolean nativeIsPublishEnabled(long handle, int effectID) {
        QiniuEngine.Effect effect = effect(handle, effectID);
        return effect != null && effect.publish;
    }

    @Implementation
    protected static boolean nativeStart(long handle, int effectID) {
        QiniuEngine.Effect effect = effect(handle, effectID);
        if (effect == null) {
            return false;
        }
        if (effect.duration <= 0) {
            mixer(handle).owner.onEffectError(effectID, QiniuEngine.ERR_FILE, "not a readable WAV file: " + effect.path);
            return false;
        }
        effect.playing = true;
        effect.paused = false;
        effect.position = effect.startPosition;
        return true;
    }

    @Implementation
    protected static boolean nativeStop(long handle, int effectID) {
        QiniuEngine.Effect effect = effect(handle, effectID);
        if (effect == null) {
            return false;
        }
        effect.playing = false;
        effect.paused = false;
        effect.position = 0;
        return true;
    }

    @Implementation
    protected static boolean nativePause(long handle, int effectID) {
        QiniuEngine.Effect effect = effect(handle, effectID);
        if (effect == null || !effect.playing) {
            return false;
        }
        effect.paused = true;
        return true;
    }

    @Implementation
    protected static boolean nativeResume(long handle, int effectID) {
        QiniuEngine.Effect effect = effect(handle, effectID);
        if (effect == null || !effect.paused) {
            return false;
        }
        effect.paused = false;
        return true;
    }

    @Implementation
    protected static boolean nativeStopAll(long handle) {
        QiniuEngine.EffectMixer mixer = mixer(handle);
        if (mixer != null) {
            mixer.effects.keySet().forEach(id -> nativeStop(handle, id));
        }
        return mixer != null;
    }

    @Implementation
    protected static boolean nativePauseAll(long handle) {
        QiniuEngine.EffectMixer mixer = mixer(handle);
        if (mixer != null) {
            mixer.effects.keySet().forEach(id -> nativePause(handle, id));
        }
        return mixer != null;
    }

    @Implementation
    protected static boolean nativeResumeAll(long handle) {
        QiniuEngine.EffectMixer mixer = mixer(handle);
        if (mixer != null) {
            mixer.effects.keySet().forEach(id -> nativeResume(handle, id));
        }
        return mixer != null;
    }

    @Implementation
    protected static long nativeGetCurrentPosition(long handle, int effectID) {
        QiniuEngine.Effect effect = effect(handle, effectID);
        return effect == null ? 0 : effect.position;
    }

    @Implementation
    protected static void nativeSetVolume(long handle, int effectID, float volume) {
        QiniuEngine.Effect effect = effect(handle, effectID);
        if (effect != null) {
            effect.volume = volume;
        }
    }

    @Implementation
    protected static float nativeGetVolume(long handle, int effectID) {
        QiniuEngine.Effect effect = effect(handle, effectID);
        return effect == null ? 0 : effect.volume;
    }

    @Implementation
    protected static void nativeSetAllEffectVolume(long handle, float volume) {
        QiniuEngine.EffectMixer mixer = mixer(handle);
        if (mixer != null) {
            mixer.effects.values().forEach(effect -> effect.volume = volume);
        }
    }
}
