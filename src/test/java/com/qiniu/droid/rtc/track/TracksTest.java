/*
 * Exercises the microphone and remote audio and video tracks: mixer and filter registration,
 * microphone gain, frame listeners, and events from a remote peer. Local tests use tracks made by
 * QNRTC. Remote tests first call subscribe(), which joins a room and has a scripted peer publish,
 * so onSubscribed fills the audio and video lists. Listeners append to heard, and
 * QiniuEngine.deliverAudio and deliverVideo push frames into a track's native handle. Assertions
 * made before and after idle() show which deliveries are posted to the main looper.
 */
package com.qiniu.droid.rtc.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.qiniu.droid.rtc.QNAudioFilter;
import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;
import com.qiniu.droid.rtc.QNRTC;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qnwebrtc.VideoFrame;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import standin.Peer;
import standin.QiniuEngine;

/** The local and remote tracks, as a Qiniu SDK caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {
    /**
     * A static counter gives each test instance its own room name, so peers from earlier tests are
     * not seen.
     */
    private static int rooms;

    private final List<String> heard = new ArrayList<>();
    private final List<QNRemoteAudioTrack> audio = new ArrayList<>();
    private final List<QNRemoteVideoTrack> video = new ArrayList<>();
    private final String room = "tracks" + ++rooms;

    /**
     * Records the listener's name, the frame length and the first 16-bit little-endian sample, so
     * gain and copying show up in the value.
     */
    private QNAudioFrameListener frames(String name) {
        // getShort(0) reads at an absolute index, so the buffer's position does not matter.
        return (buffer, length, channels, bits, rate) -> heard.add(name + " " + length + " " + buffer.order(ByteOrder.LITTLE_ENDIAN).getShort(0));
    }

    private final QNTrackInfoChangedListener info = new QNTrackInfoChangedListener() {
        @Override
        public void onVideoProfileChanged(QNTrackProfile profile) {
            heard.add("profile " + profile);
        }

        @Override
        public void onMuteStateChanged(boolean isMuted) {
            heard.add("muted " + isMuted);
        }
    };

    private static ByteBuffer pcm(int sample) {
        // Two 16-bit little-endian samples, sample then -sample, 4 bytes in all; absolute puts
        // leave the position at 0.
        ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        return buffer.putShort(0, (short) sample).putShort(2, (short) -sample);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> setVolumeReports() {
        // Collects native log lines for SetVolume and keeps only what follows the "volume": key,
        // so a message ending in "volume":1.3} becomes 1.3}.
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QNRTCNative")) {
            if (item.msg.contains("SetVolume")) {
                reports.add(item.msg.replaceAll(".*\"volume\":", ""));
            }
        }
        return reports;
    }

    /** Joins a client to a room where peer bob publishes audio and video; keeps bob's tracks. */
    private void subscribe() {
        // The dynamic proxy answers every QNClientEventListener method with null, except
        // onSubscribed, whose second and third arguments carry the remote audio and video tracks.
        QNClientEventListener listener = (QNClientEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QNClientEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSubscribed")) {
                        audio.addAll((List<QNRemoteAudioTrack>) args[1]);
                        video.addAll((List<QNRemoteVideoTrack>) args[2]);
                    }
                    return null;
                });
        // The token's third colon-separated part is URL-safe, unwrapped Base64 of a JSON claims
        // object with the room name and user id.
        String claims = "{\"roomName\":\"" + room + "\",\"userId\":\"me\"}";
        QNRTC.createClient(listener).join("k:s:" + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        Peer.command(room, "bob", "join");
        Peer.command(room, "bob", "publish", "true", "true");
        // Runs the posted callbacks so onSubscribed has filled the lists before the test reads
        // them.
        idle();
    }

    @Test
    public void microphoneTrackTakesMixersFiltersGainAndListeners() {
        MicrophoneAudioTrackImpl mic = (MicrophoneAudioTrackImpl) QNRTC.createMicrophoneAudioTrack();
        RTCAudioMusicMixer music = (RTCAudioMusicMixer) QNRTC.createAudioMusicMixer("a.wav", null);
        RTCAudioEffectMixer effects = (RTCAudioEffectMixer) QNRTC.createAudioEffectMixer(null);
        RTCAudioSourceMixer sources = (RTCAudioSourceMixer) QNRTC.createAudioSourceMixer(null);
        // All three mixer types are accepted as audio filters and are counted in the native
        // track's mixers list.
        assertTrue(mic.addAudioFilter(music) && mic.addAudioFilter(effects) && mic.addAudioFilter(sources));
        assertEquals(3, QiniuEngine.get(mic.getNativeTrack(), QiniuEngine.Track.class).mixers.size());
        assertTrue(mic.removeAudioFilter(music) && mic.removeAudioFilter(effects) && mic.removeAudioFilter(sources));
        music.release();
        // A released mixer is refused.
        assertFalse(mic.addAudioFilter(music));

        mic.setAudioFrameListener(frames("mic"));
        mic.setVolume(2);
        QiniuEngine.deliverAudio(mic.getNativeTrack(), pcm(1000), 4, 1, 8000);
        // Gain 2 doubles the sample, so 1000 reaches the listener as 2000.
        assertEquals(List.of("mic 4 2000"), heard);
        // The level is 1000 / 32768, the 16-bit full scale, not 2000 / 32768, so it is measured
        // before the gain.
        assertEquals(1000 / 32768f, mic.getVolumeLevel(), 1e-6);
        mic.setEarMonitorEnabled(true);
        mic.setPlayingVolume(0.7f);
        assertTrue(mic.isEarMonitorEnabled());
        assertEquals(0.7f, mic.getPlayingVolume(), 0);
        QNMicrophoneEventListener micEvents = new QNMicrophoneEventListener() { };
        mic.setMicrophoneEventListener(micEvents);
        // The listener is stored in the dispatcher's microphone event handler.
        assertSame(micEvents, mic.audioFrameDispatcher.microphoneEventHandler.listener);
        mic.destroy();
        // After destroy the track is invalid, and ear monitoring reads false even though it was
        // enabled.
        assertFalse(mic.isValid());
        assertFalse(mic.isEarMonitorEnabled());
    }

    @Test
    public void customFiltersGoByReferenceAndAFilterNeverAddedIsRefused() {
        LocalAudioTrackImpl track = (LocalAudioTrackImpl) QNRTC.createMicrophoneAudioTrack();
        QNAudioFilter filter = (QNAudioFilter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{QNAudioFilter.class}, (p, m, a) -> null);
        // The same filter added twice is stored twice; each remove takes one, and a third remove
        // fails.
        assertTrue(track.addAudioFilter(filter) && track.addAudioFilter(filter));
        assertEquals(2, QiniuEngine.get(track.getNativeTrack(), QiniuEngine.Track.class).filters.size());
        assertTrue(track.removeAudioFilter(filter) && track.removeAudioFilter(filter));
        assertFalse(track.removeAudioFilter(filter));
        // This proxy returns true for every call, equals included, so only a reference comparison
        // refuses it.
        QNAudioFilter other = (QNAudioFilter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{QNAudioFilter.class}, (p, m, a) -> true);
        assertFalse(track.removeAudioFilter(other));
    }

    @Test
    public void micGainOutsideZeroToTenIsIgnoredAndSmallChangesAreNotReported() {
        MicrophoneAudioTrackImpl mic = (MicrophoneAudioTrackImpl) QNRTC.createMicrophoneAudioTrack();
        // Only 1 and 1.3 are reported. 1.2 gives no report, 10.5 and -1 lie outside 0 to 10 and
        // leave the gain alone, and the final 1.3 repeats the current value.
        for (double volume : new double[]{1.0, 1.2, 1.3, 10.5, -1, 1.3}) {
            mic.setVolume(volume);
        }
        assertEquals(1.3, mic.audioFrameDispatcher.volumeController.volume, 0);
        assertEquals(List.of("1}", "1.3}"), setVolumeReports());
    }

    @Test
    public void aReplacedFrameListenerStopsGettingFrames() {
        MicrophoneAudioTrackImpl mic = (MicrophoneAudioTrackImpl) QNRTC.createMicrophoneAudioTrack();
        mic.setAudioFrameListener(frames("old"));
        mic.setAudioFrameListener(frames("new"));
        QiniuEngine.deliverAudio(mic.getNativeTrack(), pcm(5), 4, 1, 8000);
        mic.setAudioFrameListener(null);
        QiniuEngine.deliverAudio(mic.getNativeTrack(), pcm(5), 4, 1, 8000);
        // Only the newest listener hears the first frame; after null, no listener hears the
        // second.
        assertEquals(List.of("new 4 5"), heard);
    }

    @Test
    public void remoteAudioTrackSetsVolumeAndRepostsFrames() {
        subscribe();
        RemoteAudioTrackImpl track = (RemoteAudioTrackImpl) audio.get(0);
        track.setVolume(0.4);
        // Remote volume is written straight to the native track.
        assertEquals(0.4, QiniuEngine.get(track.getNativeTrack(), QiniuEngine.Track.class).volume, 0);
        track.setAudioFrameListener(frames("remote"));
        ByteBuffer reused = pcm(16384);
        QiniuEngine.deliverAudio(track.getNativeTrack(), reused, 4, 1, 8000);
        // The buffer is overwritten after delivery, yet the listener later sees 16384, so the
        // frame is copied before it is posted.
        reused.putShort(0, (short) 7);
        assertEquals(List.of(), heard);
        idle();
        assertEquals(List.of("remote 4 16384"), heard);
        // 16384 / 32768 = 0.5.
        assertEquals(0.5f, track.getVolumeLevel(), 0);
        track.destroy();
        QiniuEngine.deliverAudio(track.getNativeTrack(), pcm(1), 4, 1, 8000);
        idle();
        // After destroy the delivery is dropped, so heard keeps its single entry.
        assertEquals(1, heard.size());
    }

    @Test
    public void remoteTrackReportsSubscriptionAndMuteChangesOnTheMainThread() {
        subscribe();
        RemoteTrackImpl track = (RemoteTrackImpl) audio.get(0);
        assertTrue(track.isSubscribed());
        track.setTrackInfoChangedListener(info);
        Peer.command(room, "bob", "mute", "mic", "true");
        idle();
        // The peer's mic mute arrives as onMuteStateChanged(true) once the looper runs.
        assertEquals(List.of("muted true"), heard);
        track.setTrackInfoChangedListener(null);
        Peer.command(room, "bob", "mute", "mic", "false");
        idle();
        // With the listener cleared, the unmute is not reported, but isMuted still follows it.
        assertEquals(1, heard.size());
        assertFalse(track.isMuted());
        track.destroy();
        assertFalse(track.isSubscribed());
    }

    @Test
    public void remoteVideoTrackPlaysIntoAViewThatBecomesTheFrameSink() {
        subscribe();
        RemoteVideoTrackImpl track = (RemoteVideoTrackImpl) video.get(0);
        QNTextureView view = new QNTextureView(RuntimeEnvironment.getApplication());
        List<VideoFrame> listened = new ArrayList<>();
        track.setVideoFrameListener(listened::add);
        // play(view) makes the view the frame sink, so a delivered frame reaches both the view and
        // the frame listener.
        track.play(view);
        VideoFrame frame = new VideoFrame(640, 480, 1);
        QiniuEngine.deliverVideo(track.getNativeTrack(), frame);
        assertSame(frame, view.lastFrame);
        assertEquals(List.of(frame), listened);
        track.setTrackInfoChangedListener(info);
        track.setProfile(QNTrackProfile.LOW);
        idle();
        // setProfile reports the change through onVideoProfileChanged on the main looper.
        assertEquals(List.of("profile LOW"), heard);
        assertFalse(track.isMultiProfileEnabled());
        track.play(null);
        track.destroy();
        // A second destroy does not throw, and afterwards a direct onFrame reaches neither the
        // view nor the listener.
        track.destroy();
        track.onFrame(new VideoFrame(1, 1, 2));
        assertSame(frame, view.lastFrame);
        assertEquals(1, listened.size());
    }

    @Test
    public void anInvalidRemoteTrackReturnsEarlyFromDestroy() {
        RemoteAudioTrackImpl track = new RemoteAudioTrackImpl(QiniuEngine.newTrack("bob", false));
        long handle = track.getNativeTrack();
        // The handle is removed from the engine first, so destroy finds the track invalid, logs
        // under tag QNRTC and returns without clearing the handle.
        QiniuEngine.remove(handle);
        track.destroy();
        assertEquals(handle, track.getNativeTrack());
        assertEquals("Invalid track RemoteAudioTrackImpl; check !!!", ShadowLog.getLogsForTag("QNRTC").get(0).msg);
    }
}
