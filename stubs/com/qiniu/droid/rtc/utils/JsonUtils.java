/*
 * Stand-in for Qiniu's RTC SDK (com.qiniu.droid.rtc.utils): JSON helpers that do not throw.
 */
package com.qiniu.droid.rtc.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            RtcLogger.warn("json put " + key + ": " + e.getMessage());
        }
    }
}
