/*
 * Part of the stand-in for Qiniu's native engine (libqndroid_rtc): the native methods of the
 * project's RTCAudioSource, as a Robolectric shadow over standin.QiniuEngine. Unknown handles and IDs get
 * false, 0 or null.
 */
package standin.qiniu;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.QiniuEngine;

@Implements(value = RTCAudioSource.class, isInAndroidSdk = false)
public class ShadowRTCAudioSource {

    @Implementation
    protected int nativeGetID(long handle) {
        QiniuEngine.Source source = QiniuEngine.get(handle, QiniuEngine.Source.class);
        return source == null ? 0 : source.id;
    }
}
