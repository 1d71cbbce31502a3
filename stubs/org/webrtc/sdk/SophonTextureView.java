/*
 * Stand-in for Aliyun's RTC SDK render view (org.webrtc.sdk): a view the engine draws video into.
 * Nothing is drawn here.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.view.TextureView;

public class SophonTextureView extends TextureView {
    public SophonTextureView(Context context) {
        super(context);
    }
}
