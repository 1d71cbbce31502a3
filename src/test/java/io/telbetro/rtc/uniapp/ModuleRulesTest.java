/*
 * Checks the module's version string, its refusals and the per-vendor rules for joining, muting
 * before publishing, remote flow events and remote playback. Tests extend PluginFixture and
 * sometimes reach into a client's engine or listener to fire results by hand. Assertions are
 * placed before and after idle() to show which results arrive at once and which only after the
 * main looper runs.
 */
package io.telbetro.rtc.uniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.alivc.rtc.AliRtcEngineEventListener;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.track.RemoteVideoTrackImpl;
import com.tencent.trtc.TRTCCloud;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.telbetro.rtc.core.client.aliyun.AliRtcClient;
import io.telbetro.rtc.core.client.qn.QiniuRtcClient;
import io.telbetro.rtc.core.client.tencent.TencentRtcClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qnwebrtc.VideoFrame;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.Cloud;
import standin.Peer;
import standin.QiniuEngine;

/** The version, remote playback and the rules the module's calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModuleRulesTest extends PluginFixture {

    @Test
    public void versionComesFromThePluginDescriptor() {
        assertEquals("1.0.0", module.v());
    }

    @Test
    public void unknownOrMissingVendorIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> module.createRTCClient(json("{vendor:'AGORA',userId:'a'}")));
        assertThrows(IllegalArgumentException.class, () -> module.joinChannel(json("{vendor:'ali',vendorToken:{}}"), ok, error));
        assertThrows(IllegalArgumentException.class, () -> module.accept(json("{vendorToken:{}}"), ok, error));
        // An unknown code, a lower-case code and a missing vendor all throw before any callback,
        // so results stays empty; vendor codes are matched case-sensitively.
        assertEquals(List.of(), results);
    }

    @Test
    public void qiniuJoinWhileNotDisconnectedFailsAt400() {
        module.createRTCClient(json("{vendor:'QN',userId:'alice'}"));
        module.joinChannel(call("QN", "alice", false, true), ok, error);
        module.joinChannel(call("QN", "alice", false, true), ok, error);
        // The second join comes while the first is still pending, so it fails at once with 400.
        assertEquals(List.of("error 400"), results);
        idle();
        // The first join answers ok 200 only after the looper runs.
        assertEquals(List.of("error 400", "ok 200"), results);
    }

    @Test
    public void refusedJoinReachesTheErrorCallbackAndOccurError() {
        for (String vendor : new String[]{"ALI", "TX"}) {
            module.createRTCClient(json("{vendor:'" + vendor + "',userId:'alice'}"));
            // The call is built with its last flag false, and each vendor refuses that join.
            module.joinChannel(call(vendor, "alice", false, false), ok, error);
            idle();
        }
        // ALI reports 401 and TX -401, each also sent as an occurError event with its code and
        // message.
        assertEquals(List.of("error 401", "error -401"), results);
        assertEquals(List.of("occurError {\"code\":401,\"error\":\"join refused: empty token\"}",
                "occurError {\"code\":-401,\"error\":\"enterRoom refused: no userSig or sdkAppId\"}"), events);
    }

    @Test
    public void qiniuRefusedJoinFailsOnceAndIsAConnectionLoss() {
        module.createRTCClient(json("{vendor:'QN',userId:'alice'}"));
        module.joinChannel(call("QN", "alice", false, false), ok, error);
        idle();
        // For QN the refused join also shows up as a connectionLost event.
        assertEquals(List.of("connectionLost {\"error\":\"网络断开\"}"), events);
        module.joinChannel(call("QN", "alice", false, true), ok, error);
        idle();
        Cloud.setNetwork(false);
        idle();
        Cloud.setNetwork(true);
        // The later good join gives ok 200, and the network toggle after it adds no result, so the
        // refusal is reported once.
        assertEquals(List.of("error 401", "ok 200"), results);
    }

    @Test
    public void qiniuMuteAndSwitchBeforePublishHoldForThePublishedTracks() {
        module.createRTCClient(json("{vendor:'QN',userId:'alice'}"));
        module.muteMic(json("{enabled:true}"));
        module.switchCamera();
        module.joinChannel(call("QN", "alice", false, true), ok, error);
        idle();
        module.callVideo();
        idle();
        // The mute and camera switch were set before any track existed, yet they hold once
        // callVideo publishes: mic muted, camera not muted, back camera.
        assertEquals(List.of(true, true, true, false), List.of(alice().audio, alice().video, alice().micMuted, alice().cameraMuted));
        assertFalse(((QiniuRtcClient) client()).cameraTrack.frontCamera);
        module.destroyEngine();
        join("QN");
        module.callAudio();
        module.muteCamera(json("{enabled:true}"));
        module.callVideo();
        idle();
        // On a fresh client, muting the camera between callAudio and callVideo also holds.
        assertEquals(List.of(true, true, false, true), List.of(alice().audio, alice().video, alice().micMuted, alice().cameraMuted));
    }

    @Test
    public void aliyunJoinResultReportsOnceWithItsCode() {
        join("ALI");
        // The listener is a private field, read by reflection so the test can fire join results
        // itself.
        AliRtcEngineEventListener engineListener = ReflectionHelpers.getField(((AliRtcClient) client()).engine, "listener");
        engineListener.onJoinChannelResult(0, room, "alice", 1);
        // Firing success again by hand adds no second ok 200.
        assertEquals(List.of("ok 200"), results);
        module.joinChannel(call("ALI", "alice", false, true), ok, error);
        engineListener.onJoinChannelResult(-5, room, "alice", 1);
        idle();
        // A second join answered with -5 gives a single error -5, even after idle().
        assertEquals(List.of("ok 200", "error -5"), results);
    }

    @Test
    public void tencentEnterRoomAtZeroOrBelowFails() {
        join("TX");
        TencentRtcClient tencent = (TencentRtcClient) client();
        tencent.onEnterRoom(0);
        tencent.onEnterRoom(-3);
        // The enter-room result succeeds only when positive; 0 and -3 are both reported as errors
        // with that code.
        assertEquals(List.of("ok 200", "error 0", "error -3"), results);
    }

    @Test
    public void peerPublishReachesReceivedRemoteFlowWithItsTracks() {
        join("ALI");
        Peer.command(room, "bob", "join");
        Peer.command(room, "bob", "publish", "true", "false");
        idle();
        Peer.command(room, "bob", "publish", "true", "true");
        idle();
        module.destroyEngine();
        // A new room name before the TX join, so the peer joins a room the ALI run never used.
        room = room + "tx";
        join("TX");
        Peer.command(room, "bob", "join");
        Peer.command(room, "bob", "publish", "false", "true");
        idle();
        // Each publish by the peer posts receivedRemoteFlow with voice and video flags; adding
        // video after audio posts a second event.
        assertEquals(List.of("receivedRemoteFlow {\"voice\":true,\"video\":false,\"userId\":\"bob\"}",
                "receivedRemoteFlow {\"voice\":true,\"video\":true,\"userId\":\"bob\"}",
                "receivedRemoteFlow {\"voice\":false,\"video\":true,\"userId\":\"bob\"}"), events);
    }

    @Test
    public void playRemoteAudioAndVideoUnmuteAllRemoteStreams() {
        join("ALI");
        AliRtcClient ali = (AliRtcClient) client();
        ali.engine.remoteAudioMuted = true;
        ali.engine.remoteVideoRenderingMuted = true;
        module.playRemoteAudio();
        module.playRemoteVideo();
        // Both remote audio and remote video rendering are unmuted on the ALI engine.
        assertFalse(ali.engine.remoteAudioMuted || ali.engine.remoteVideoRenderingMuted);
        module.destroyEngine();
        join("TX");
        TRTCCloud trtc = ((TencentRtcClient) client()).trtcCloud;
        trtc.allRemoteAudioMuted = true;
        trtc.allRemoteVideoMuted = true;
        module.playRemoteAudio();
        module.playRemoteVideo();
        // On TX, the same two calls clear the all-remote-audio and all-remote-video mutes.
        assertFalse(trtc.allRemoteAudioMuted || trtc.allRemoteVideoMuted);
    }

    @Test
    public void qiniuPeerPublishMuteAndUnmuteReachTheModuleAndItsVideoPlaysInGrtcVideo() {
        join("QN");
        Peer.command(room, "bob", "join");
        Peer.command(room, "bob", "publish", "true", "true");
        idle();
        Peer.command(room, "bob", "mute", "mic", "true");
        idle();
        Peer.command(room, "bob", "mute", "camera", "true");
        idle();
        Peer.command(room, "bob", "mute", "mic", "false");
        idle();
        // The order is the flow event, then an initial unmuted report for mic and camera, then mic
        // mute, camera mute and mic unmute.
        assertEquals(List.of("receivedRemoteFlow {\"voice\":true,\"video\":true,\"userId\":\"bob\"}",
                "remoteMicChanged {\"userId\":\"bob\",\"muted\":false}", "remoteCameraChanged {\"userId\":\"bob\",\"muted\":false}",
                "remoteMicChanged {\"userId\":\"bob\",\"muted\":true}", "remoteCameraChanged {\"userId\":\"bob\",\"muted\":true}",
                "remoteMicChanged {\"userId\":\"bob\",\"muted\":false}"), events);
        GRTCVideo video = new GRTCVideo(module.mWXSDKInstance, new AbsVContainer(), new AbsComponentData());
        video.setUserId("bob");
        QNTextureView view = (QNTextureView) video.getHostView().getChildAt(0);
        RemoteVideoTrackImpl track = (RemoteVideoTrackImpl) ((QiniuRtcClient) client()).remoteVideoTracks.get("bob");
        VideoFrame frame = new VideoFrame(320, 240, 1);
        QiniuEngine.deliverVideo(track.getNativeTrack(), frame);
        // The component's view is the sink of the peer's remote video track.
        assertSame(frame, view.lastFrame);
        Peer.command(room, "carol", "join");
        Peer.command(room, "carol", "publish", "true", "false");
        idle();
        video.setUserId("carol");
        // A peer with audio only still leaves exactly one child view when selected.
        assertEquals(1, video.getHostView().getChildCount());
    }
}
