/*
 * Runs each module call against every vendor: the parameterized runner builds one instance per
 * vendor code (ALI, QN, TX) and passes it to the constructor. Helpers inherited from PluginFixture
 * create and join the client and collect results and global events. The vendor switches reach into
 * each client's engine objects to read what a call changed. published() drains the main looper
 * before it reads the local member's audio and video flags from Cloud, so posted publishes are
 * counted.
 */
package io.telbetro.rtc.uniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.qiniu.droid.rtc.QNRTC;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.track.RemoteTrackImpl;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.telbetro.rtc.core.client.aliyun.AliRtcClient;
import io.telbetro.rtc.core.client.qn.QiniuRtcClient;
import io.telbetro.rtc.core.client.tencent.TencentRtcClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qnwebrtc.VideoFrame;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import standin.Cloud;
import standin.Peer;
import standin.QiniuEngine;

/** The module's calls and global events, and the component's userId, on each vendor. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ModuleJobsTest extends PluginFixture {

    /**
     * The name pattern puts the vendor code in each test's display name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> vendors() {
        return Arrays.asList(new Object[][]{{"ALI"}, {"QN"}, {"TX"}});
    }

    private final String vendor;

    public ModuleJobsTest(String vendor) {
        this.vendor = vendor;
    }

    /**
     * Each vendor keeps the camera direction in a different object: the engine, the cloud object
     * or the camera track.
     */
    private boolean frontCamera() {
        switch (vendor) {
            case "ALI":
                return ((AliRtcClient) client()).engine.frontCamera;
            case "TX":
                return ((TencentRtcClient) client()).trtcCloud.frontCamera;
            default:
                return ((QiniuRtcClient) client()).cameraTrack.frontCamera;
        }
    }

    /**
     * For TX, speaker on is taken to mean audio route 0; for QN the flag is a static on QNRTC.
     */
    private boolean speakerOn() {
        switch (vendor) {
            case "ALI":
                return ((AliRtcClient) client()).engine.speakerOn;
            case "TX":
                return ((TencentRtcClient) client()).trtcCloud.audioRoute == 0;
            default:
                return QNRTC.speakerphone;
        }
    }

    private List<Boolean> published() {
        idle();
        Cloud.Member me = alice();
        return Arrays.asList(me.audio, me.video);
    }

    @Test
    public void createRTCClientMakesThatVendorsClientForThatUser() {
        module.createRTCClient(json("{vendor:'" + vendor + "',userId:'alice'}"));
        GRTCVideo video = new GRTCVideo(module.mWXSDKInstance, new AbsVContainer(), new AbsComponentData());
        video.setUserId("alice");
        String view = video.getHostView().getChildAt(0).getClass().getSimpleName();
        // Setting a user id picks the view class of the vendor whose client was created.
        assertEquals(vendor.equals("ALI") ? "SophonTextureView" : vendor.equals("QN") ? "QNTextureView" : "TXCloudVideoView", view);
    }

    @Test
    public void joinChannelAnswers200AndEntersTheRoom() {
        join(vendor);
        assertEquals(List.of("ok 200"), results);
        // A plain join answers ok 200 once and publishes neither audio nor video.
        assertEquals(Arrays.asList(false, false), published());
    }

    @Test
    public void acceptCreatesTheClientJoinsAndPublishesByTheVideoFlag() {
        module.accept(call(vendor, "alice", false, true), ok, error);
        // With the video flag false, only audio is published.
        assertEquals(Arrays.asList(true, false), published());
        module.leaveChannel();
        // A new room name, so the second accept starts in an empty room.
        room = room + "v";
        module.accept(call(vendor, "alice", true, true), ok, error);
        assertEquals(Arrays.asList(true, true), published());
        assertEquals(List.of("ok 200", "ok 200"), results);
    }

    @Test
    public void muteMicAndMuteCameraMuteAndUnmute() {
        join(vendor);
        module.callVideo();
        module.muteMic(json("{enabled:true}"));
        module.muteCamera(json("{enabled:true}"));
        assertEquals(Arrays.asList(true, true), Arrays.asList(alice().micMuted, alice().cameraMuted));
        module.muteMic(json("{enabled:false}"));
        // Mic and camera mute independently: unmuting the mic leaves the camera muted.
        assertEquals(Arrays.asList(false, true), Arrays.asList(alice().micMuted, alice().cameraMuted));
        module.muteCamera(json("{enabled:false}"));
        assertFalse(alice().cameraMuted);
    }

    @Test
    public void switchCameraTurnsToTheOtherCamera() {
        join(vendor);
        module.callVideo();
        // The direction is read before the switch, so the test holds whichever camera starts in
        // front.
        boolean front = frontCamera();
        module.switchCamera();
        assertEquals(!front, frontCamera());
    }

    @Test
    public void enableSpeakerRoutesAudioToTheSpeakerOrNot() {
        join(vendor);
        module.enableSpeaker(json("{enabled:false}"));
        assertFalse(speakerOn());
        module.enableSpeaker(json("{enabled:true}"));
        assertTrue(speakerOn());
    }

    @Test
    public void callVideoAndEndCallVideoPublishAndStopVideo() {
        join(vendor);
        module.callVideo();
        assertEquals(Arrays.asList(true, true), published());
        module.endCallVideo();
        // Ending video leaves audio published.
        assertEquals(Arrays.asList(true, false), published());
    }

    @Test
    public void callAudioAndEndCallAudioPublishAndStopTheMicOnly() {
        join(vendor);
        module.callAudio();
        assertEquals(Arrays.asList(true, false), published());
        module.endCallAudio();
        // Ending audio also leaves video unpublished, since it was never started here.
        assertEquals(Arrays.asList(false, false), published());
    }

    @Test
    public void leaveChannelLeavesTheRoom() {
        join(vendor);
        module.leaveChannel();
        idle();
        // The member is gone from the room once posted work has run.
        assertNull(alice());
    }

    @Test
    public void destroyEngineLeavesAndForgetsTheClient() {
        join(vendor);
        module.destroyEngine();
        idle();
        assertNull(alice());
        // destroyEngine also drops the module's client.
        assertNull(client());
    }

    @Test
    public void networkDownAndUpReachConnectionLostAndRecovery() {
        join(vendor);
        Cloud.setNetwork(false);
        idle();
        Cloud.setNetwork(true);
        idle();
        // Network loss and return each post one global event carrying its JSON message.
        assertEquals(List.of("connectionLost {\"error\":\"网络断开\"}", "connectionRecovery {\"error\":\"网络重连成功\"}"), events);
    }

    private View localView() {
        switch (vendor) {
            case "ALI":
                return ((AliRtcClient) client()).engine.localView;
            case "TX":
                return ((TencentRtcClient) client()).trtcCloud.localView;
            default:
                // For QN the local view is the camera track's render view.
                return (View) ((QiniuRtcClient) client()).cameraTrack.renderView;
        }
    }

    /**
     * ALI and TX map remote user ids to views; for QN the test pushes a frame into the peer's
     * remote video track and checks that the view received it.
     */
    private boolean showsBob(View view) {
        switch (vendor) {
            case "ALI":
                return ((AliRtcClient) client()).engine.remoteViews.get("bob") == view;
            case "TX":
                return ((TencentRtcClient) client()).trtcCloud.remoteViews.get("bob") == view;
            default:
                VideoFrame frame = new VideoFrame(2, 2, 0);
                QiniuEngine.deliverVideo(((RemoteTrackImpl) ((QiniuRtcClient) client()).remoteVideoTracks.get("bob")).getNativeTrack(), frame);
                return ((QNTextureView) view).lastFrame == frame;
        }
    }

    @Test
    public void grtcVideoShowsTheLocalPreviewForTheLocalUserElseThatUsersVideo() {
        join(vendor);
        Peer.command(room, "bob", "join");
        Peer.command(room, "bob", "publish", "true", "true");
        idle();
        GRTCVideo video = new GRTCVideo(module.mWXSDKInstance, new AbsVContainer(), new AbsComponentData());
        video.setUserId("alice");
        FrameLayout host = video.getHostView();
        assertEquals(1, host.getChildCount());
        assertSame(localView(), host.getChildAt(0));
        video.setUserId("bob");
        // Switching the user replaces the single child rather than adding a second.
        assertEquals(1, host.getChildCount());
        assertTrue(showsBob(host.getChildAt(0)));
    }
}
