/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc): the camera track. It keeps which camera is
 * on and the view it plays into; no camera is opened.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.track.LocalTrackImpl;

public class QNCameraVideoTrack extends LocalTrackImpl {
    public final QNCameraVideoTrackConfig config;
    public boolean frontCamera;
    public QNRenderView renderView;

    QNCameraVideoTrack(long nativeTrack, QNCameraVideoTrackConfig config) {
        super(nativeTrack);
        this.config = config;
        this.frontCamera = config.cameraFacing == QNCameraFacing.FRONT;
    }

    public void switchCamera(QNCameraSwitchResultCallback callback) {
        frontCamera = !frontCamera;
        boolean front = frontCamera;
        standin.Cloud.post(() -> callback.onSwitched(front));
    }

    public void play(QNRenderView renderView) {
        this.renderView = renderView;
    }
}
