/*
 * Stand-in for Tencent's TRTC SDK render view (com.tencent.rtmp.ui): a view the engine draws video
 * into. Nothing is drawn here.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
