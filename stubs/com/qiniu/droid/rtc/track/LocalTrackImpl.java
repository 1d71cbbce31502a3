/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.track): the base of the tracks this device
 * publishes. A mute reaches the room through the client that published the track.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNLocalTrack;

import standin.QiniuEngine;

public class LocalTrackImpl extends TrackImpl implements QNLocalTrack {

    public LocalTrackImpl(long nativeTrack) {
        super(nativeTrack);
    }

    public String getLocalId() {
        return getTrackID();
    }

    @Override
    public void setMuted(boolean muted) {
        QiniuEngine.Track track = state();
        if (track == null) {
            warnInvalid();
            return;
        }
        track.muted = muted;
        if (track.onChange != null) {
            track.onChange.run();
        }
    }
}
