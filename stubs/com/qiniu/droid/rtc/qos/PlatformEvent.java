/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.qos): the quality events the SDK reports.
 */
package com.qiniu.droid.rtc.qos;

public final class PlatformEvent {
    public enum PlatformEventType { APIFired }

    /** An API the app called, with its arguments as JSON. */
    public static class EventAPIFired {
        public enum API { SetAudioFrameListener, SetVolume, SetMicrophoneEventListener }

        public final API api;
        public final String json;

        public EventAPIFired(API api, String json) {
            this.api = api;
            this.json = json;
        }

        @Override
        public String toString() {
            return api + " " + json;
        }
    }
}
