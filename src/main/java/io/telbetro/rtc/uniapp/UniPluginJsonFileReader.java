/*
 * Opens the package.json asset, reads it as UTF-8 and parses it as JSON, then returns its
 * "version" string, which is null when the key is absent. An IOException is rethrown as
 * IllegalStateException; try-with-resources always closes the stream.
 */
package io.telbetro.rtc.uniapp;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the plugin's descriptor, shipped as the asset package.json.
 */
public class UniPluginJsonFileReader {

    public static final String DESCRIPTOR = "package.json";

    public static String getUniPluginVersion(Context context) {
        try (InputStream in = context.getAssets().open(DESCRIPTOR)) {
            return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("version");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DESCRIPTOR, e);
        }
    }
}
