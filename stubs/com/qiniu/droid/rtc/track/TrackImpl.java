/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.track): the base of every track, over its
 * handle in the native-engine stand-in (standin.QiniuEngine).
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNTrack;
import com.qiniu.droid.rtc.utils.RtcLogger;

import standin.QiniuEngine;

public class TrackImpl implements QNTrack {
    private long nativeTrack;

    public TrackImpl(long nativeTrack) {
        this.nativeTrack = nativeTrack;
    }

    public long getNativeTrack() {
        return nativeTrack;
    }

    /** Valid while the engine still holds the track. */
    public boolean isValid() {
        return state() != null;
    }

    public void warnInvalid() {
        RtcLogger.warn("Invalid track " + getClass().getSimpleName() + "; check !!!");
    }

    QiniuEngine.Track state() {
        return nativeTrack == 0 ? null : QiniuEngine.get(nativeTrack, QiniuEngine.Track.class);
    }

    @Override
    public String getTrackID() {
        QiniuEngine.Track track = state();
        return track == null ? null : track.trackId;
    }

    @Override
    public String getUserID() {
        QiniuEngine.Track track = state();
        return track == null ? null : track.userId;
    }

    @Override
    public boolean isVideo() {
        QiniuEngine.Track track = state();
        return track != null && track.video;
    }

    @Override
    public boolean isMuted() {
        QiniuEngine.Track track = state();
        return track != null && track.muted;
    }

    public synchronized void destroy() {
        if (nativeTrack != 0) {
            QiniuEngine.remove(nativeTrack);
            nativeTrack = 0;
        }
    }
}
