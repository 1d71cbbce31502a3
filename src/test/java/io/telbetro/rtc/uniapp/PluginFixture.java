package io.telbetro.rtc.uniapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uts.UTSAndroid;
import io.telbetro.rtc.core.TelbeTroRtc;
import io.telbetro.rtc.core.client.RtcClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.Cloud;

/** The host's part for the tests: an Activity, a UniSDKInstance on it and the module. */
public abstract class PluginFixture {
    private static int rooms;

    protected Activity activity;
    protected RTCClientPlugin module;
    /** Global events as "name payload-json". */
    protected final List<String> events = new ArrayList<>();
    /** What the module's callbacks got, as "ok value" or "error value". */
    protected final List<String> results = new ArrayList<>();
    protected final UniJSCallback ok = data -> results.add("ok " + data);
    protected final UniJSCallback error = data -> results.add("error " + data);
    protected String room;

    @Before
    public void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new RTCClientPlugin();
        module.mWXSDKInstance = new UniSDKInstance(activity, (name, payload) -> events.add(name + " " + JSON.toJSONString(payload)));
        UTSAndroid.setUniActivity(activity);
        room = "room" + ++rooms;
    }

    /**
     * Answers the pending system permission request as the host does: each asked permission is
     * granted or not in turn, and the result goes to the module and to the UTS runtime.
     */
    protected void answer(boolean... granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[granted.length];
        for (int i = 0; i < granted.length; i++) {
            results[i] = granted[i] ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (granted[i]) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        UTSAndroid.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
    }

    @After
    public void destroyEngine() {
        if (client() != null) {
            module.destroyEngine();
        }
    }

    /** The next activity started, but the system's permission prompts, as "action data". */
    protected String started() {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent == null ? null : intent.getAction() + " " + intent.getData();
    }

    protected static RtcClient client() {
        return ReflectionHelpers.getStaticField(TelbeTroRtc.class, "client");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static JSONObject json(String text) {
        return JSON.parseObject(text);
    }

    /** joinChannel / accept parameters for this test's room, with a token the cloud takes or refuses. */
    protected JSONObject call(String vendor, String userId, boolean video, boolean goodToken) {
        JSONObject token = new JSONObject();
        if (vendor.equals("ALI")) {
            token.fluentPut("appId", "app").fluentPut("nonce", "n").fluentPut("gslb", "https://gslb")
                    .fluentPut("timestamp", 1700000000L).fluentPut("token", goodToken ? "t0ken" : "");
        } else if (vendor.equals("TX")) {
            token.fluentPut("userSig", goodToken ? "sig" : "").fluentPut("sdkAppId", 1400000000);
        } else {
            String claims = "{\"roomName\":\"" + room + "\",\"userId\":\"" + userId + "\"}";
            token.put("token", "ak:sign:" + (goodToken ? Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) : "not-base64"));
        }
        return new JSONObject().fluentPut("vendor", vendor).fluentPut("callId", room).fluentPut("userId", userId)
                .fluentPut("video", video).fluentPut("vendorToken", token);
    }

    /** Creates the client and joins this test's room as alice. */
    protected void join(String vendor) {
        module.createRTCClient(json("{vendor:'" + vendor + "',userId:'alice'}"));
        module.joinChannel(call(vendor, "alice", false, true), ok, error);
        idle();
    }

    protected Cloud.Member alice() {
        return Cloud.member(room, "alice");
    }
}
