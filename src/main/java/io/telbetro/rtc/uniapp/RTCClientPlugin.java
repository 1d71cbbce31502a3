/*
 * uni-app module that exposes the RTC engine to JavaScript. Most JS methods read a JSONObject and
 * forward to static TelbeTroRtc calls, turning results into callbacks with 200 for success and a
 * code, object or 403 for failure. The listener field turns engine events into named global events
 * with small maps as payload, and is handed to TelbeTroRtc in createRTCClient and accept.
 * createCallRequest builds the vendor-specific auth object that joinChannel and accept send.
 */
package io.telbetro.rtc.uniapp;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.telbetro.rtc.core.TelbeTroRtc;
import io.telbetro.rtc.core.client.JoinCallback;
import io.telbetro.rtc.core.client.RtcEventListener;
import io.telbetro.rtc.core.client.VendorType;
import io.telbetro.rtc.core.client.CallRequest;
import io.telbetro.rtc.core.client.aliyun.AliRtcJoinInfo;
import io.telbetro.rtc.core.client.qn.QiniuJoinInfo;
import io.telbetro.rtc.core.client.tencent.TencentToken;

import java.util.HashMap;
import java.util.Map;

public class RTCClientPlugin extends UniModule {
    private static final String TAG = "RTCClientPlugin";

    /**
     * Each handler fires a global event on the module's uni-app instance, named from
     * TelbeTroUniRTCEvent; track notifications go out as receivedRemoteFlow. The two connection
     * events carry a fixed text under the key "error".
     */
    private RtcEventListener listener = new RtcEventListener() {
        @Override
        public void onConnectionLost() {
            Map<String, Object> map = new HashMap<>();
            map.put("error",  "网络断开");
            mWXSDKInstance.fireGlobalEventCallback(TelbeTroUniRTCEvent.connectionLost.name(), map);
        }

        @Override
        public void onConnectionRecovery() {
            Map<String, Object> map = new HashMap<>();
            map.put("error", "网络重连成功");
            mWXSDKInstance.fireGlobalEventCallback(TelbeTroUniRTCEvent.connectionRecovery.name(), map);
        }

        @Override
        public void onOccurError(int error, String msg) {
            Map<String, Object> map = new HashMap<>();
            map.put("code", error);
            map.put("error", msg);
            mWXSDKInstance.fireGlobalEventCallback(TelbeTroUniRTCEvent.occurError.name(), map);
        }

        @Override
        public void onRemoteCameraChanged(String userId, boolean muted) {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("muted", muted);
            mWXSDKInstance.fireGlobalEventCallback(TelbeTroUniRTCEvent.remoteCameraChanged.name(), map);
        }

        @Override
        public void onRemoteMicChanged(String userId, boolean muted) {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("muted", muted);
            mWXSDKInstance.fireGlobalEventCallback(TelbeTroUniRTCEvent.remoteMicChanged.name(), map);
        }

        @Override
        public void onRemoteTrackAvailableNotify(String userId, boolean video, boolean voice) {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("video", video);
            map.put("voice", voice);
            mWXSDKInstance.fireGlobalEventCallback(TelbeTroUniRTCEvent.receivedRemoteFlow.name(), map);
        }
    };

    /**
     *
     * @param params
     * {
     *     vendor: ALI | QN | TX,
     *     userId: ''
     * }
     */
    @UniJSMethod(uiThread = false)
    public void createRTCClient(JSONObject params) {
        // Missing keys give null here, and the values go to TelbeTroRtc unchecked.
        String userId = params.getString("userId");
        String vendor = params.getString("vendor");

        Context context = mWXSDKInstance.getContext();
        TelbeTroRtc.createRTCClient(vendor, userId, context , listener);
    }

    private CallRequest createCallRequest(JSONObject params) {
        String vendor = params.getString("vendor");
        String callId = params.getString("callId");
        String userId = params.getString("userId");
        // A missing "video" flag reads as false.
        boolean video = params.getBooleanValue("video");
        JSONObject vendorToken = params.getJSONObject("vendorToken");
        CallRequest request = null;
        // vendor must equal an enum name exactly ("ALI", "TX" or "QN"); anything else, including
        // null, throws IllegalArgumentException. For a known vendor, vendorToken must be present,
        // since its getters are called without a check.
        if(VendorType.ALI.name().equals(vendor)) {
            String appId = vendorToken.getString("appId");
            String nonce = vendorToken.getString("nonce");
            String gslb = vendorToken.getString("gslb");
            // getLong returns a boxed value, so a missing timestamp passes null to AliRtcJoinInfo.
            Long timestamp = vendorToken.getLong("timestamp");
            String token = vendorToken.getString("token");
            AliRtcJoinInfo aliToken =new AliRtcJoinInfo(appId, nonce, gslb, timestamp, token);
            request = new CallRequest(callId, VendorType.ALI, userId, video, aliToken);
        }else if (VendorType.TX.name().equals(vendor)) {
            String userSig = vendorToken.getString("userSig");
            // A missing sdkAppId reads as 0.
            int sdkAppId = vendorToken.getIntValue("sdkAppId");
            TencentToken txToken = new TencentToken(userSig, sdkAppId);
            request = new CallRequest(callId, VendorType.TX, userId, video, txToken);
        }else if (VendorType.QN.name().equals(vendor)){
            String token = vendorToken.getString("token");
            QiniuJoinInfo qnToken = new QiniuJoinInfo(token);
            request = new CallRequest(callId, VendorType.QN, userId, video, qnToken);
        }else{
            throw new IllegalArgumentException("not support vendor:" + vendor);
        }
       return request;
    }

    @UniJSMethod(uiThread = false)
    public void joinChannel(JSONObject params, UniJSCallback success, UniJSCallback error) {
        // An unsupported vendor throws here, before TelbeTroRtc is called, so neither callback
        // fires.
        CallRequest request = createCallRequest(params);
        TelbeTroRtc.joinChannel(request, new JoinCallback() {
            @Override
            public void onSuccess() {
                // Success always sends 200, with no payload from the engine.
                success.invoke(200);
            }

            @Override
            public void onFailed(int reason) {
                // The reason code from the JoinCallback is passed to JS unchanged.
                error.invoke(reason);
            }
        } );
    }

    @UniJSMethod(uiThread = false)
    public void accept(JSONObject params, UniJSCallback success, UniJSCallback error) {
        CallRequest request = createCallRequest(params);

        // Unlike joinChannel, accept also passes the context and the event listener, and on
        // failure hands back whatever object TelbeTroRtc reports.
        TelbeTroRtc.acceptCall(request, mWXSDKInstance.getContext(), new TelbeTroRtc.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                success.invoke(200);
            }

            @Override
            public void onFailed(Object o) {
                error.invoke(o);
            }
        }, listener);

    }

    /**
     * params {enabled: boolean}
     * @param params
     */
    @UniJSMethod(uiThread = false)
    public void muteMic(JSONObject params) {
        // The JS key is "enabled", and its value goes straight to TelbeTroRtc.muteMic; a missing key
        // means false.
        boolean enabled = params.getBooleanValue("enabled");
        TelbeTroRtc.muteMic(enabled);
    }

    @UniJSMethod(uiThread = false)
    public void muteCamera(JSONObject params) {
        // Same "enabled" key and pass-through as muteMic; a missing key means false.
        boolean enabled = params.getBooleanValue("enabled");
        TelbeTroRtc.muteCamera(enabled);
    }


    @UniJSMethod(uiThread = false)
    public void switchCamera() {
        TelbeTroRtc.switchCamera();
    }

    @UniJSMethod(uiThread = false)
    public void requestVideoCallPermission(final UniJSCallback callback) {
       // Permission outcomes are reduced to 200 when granted or 403 when denied; the result object
       // is dropped.
       TelbeTroRtc.requestVideoCallPermission(mWXSDKInstance.getContext(), new TelbeTroRtc.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                callback.invoke(200);
            }
            @Override
            public void onFailed(Object o) {
                callback.invoke(403);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void requestVoiceCallPermission(final UniJSCallback callback) {
        // Same 200/403 mapping as the video variant.
        TelbeTroRtc.requestVoiceCallPermission(mWXSDKInstance.getContext(), new TelbeTroRtc.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                callback.invoke(200);
            }
            @Override
            public void onFailed(Object o) {
                callback.invoke(403);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void callVideo()  {
        TelbeTroRtc.callVideo();
    }
    @UniJSMethod(uiThread = false)
    public void callAudio() {
        TelbeTroRtc.callAudio();
    }

    @UniJSMethod(uiThread = false)
    public void endCallVideo() {
        // endCallVideo, endCallAudio and leaveChannel take no arguments and report nothing back to
        // JS.
        TelbeTroRtc.endCallVideo();
    }

    @UniJSMethod(uiThread = false)
    public void endCallAudio() {
        TelbeTroRtc.endCallAudio();
    }

    @UniJSMethod(uiThread = false)
    public void leaveChannel() {
        TelbeTroRtc.leaveChannel();
    }

    @UniJSMethod(uiThread = false)
    public void enableSpeaker(JSONObject params) {
        // Reads the same "enabled" key as the mute methods; a missing key means false.
        boolean enable = params.getBooleanValue("enabled");
        TelbeTroRtc.enableSpeaker(enable);
    }

    @UniJSMethod(uiThread = false)
    public void destroyEngine() {
        // Forwards with no callback, so JS gets no confirmation.
        TelbeTroRtc.destroyEngine();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so that TelbeTroRtc sees the system permission result with the same arguments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TelbeTroRtc.onRequestPermissionsResult(mWXSDKInstance.getContext(), requestCode, permissions, grantResults);
    }

    @UniJSMethod(uiThread = false)
    public String v() {
        // Returns the plugin version string to JS, read through UniPluginJsonFileReader with this
        // app context.
        return UniPluginJsonFileReader.getUniPluginVersion(mWXSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public void playRemoteAudio() {
        // playRemoteAudio and playRemoteVideo take no parameters and return nothing to JS.
        TelbeTroRtc.playRemoteAudio();
    }

    @UniJSMethod(uiThread = false)
    public void playRemoteVideo() {
        TelbeTroRtc.playRemoteVideo();
    }
}
