/*
 * Part of the stand-in for Qiniu's native engine (libqndroid_rtc): the native methods of the
 * project's RTCAudioEffect, as a Robolectric shadow over standin.QiniuEngine. Unknown handles and IDs get
 * false, 0 or null.
 */
package standin.qiniu;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.QiniuEngine;

@Implements(value = RTCAudioEffect.class, isInAndroidSdk = false)
public class ShadowRTCAudioEffect {

    private static QiniuEngine.Effect effect(long handle) {
        return QiniuEngine.get(handle, QiniuEngine.Effect.class);
    }

    @Implementation
    protected int nativeGetID(long handle) {
        QiniuEngine.Effect effect = effect(handle);
        return effect == null ? 0 : effect.id;
    }

    @Implementation
    protected String nativeGetFilePath(long handle) {
        QiniuEngine.Effect effect = effect(handle);
        return effect == null ? null : effect.path;
    }

    @Implementation
    protected void nativeSetStartPosition(long handle, long position) {
        QiniuEngine.Effect effect = effect(handle);
        if (effect != null) {
            effect.startPosition = position;
        }
    }

    @Implementation
    protected long nativeGetStartPosition(long handle) {
        QiniuEngine.Effect effect = effect(handle);
        return effect == null ? 0 : effect.startPosition;
    }

    @Implementation
    protected void nativeSetLoopCount(long handle, int loopCount) {
        QiniuEngine.Effect effect = effect(handle);
        if (effect != null) {
            effect.loopCount = loopCount;
        }
    }

    @Implementation
    protected int nativeGetLoopCount(long handle) {
        QiniuEngine.Effect effect = effect(handle);
        return effect == null ? 0 : effect.loopCount;
    }

    @Implementation
    protected static long nativeGetDuration(String filepath) {
        return QiniuEngine.duration(filepath);
    }
}
