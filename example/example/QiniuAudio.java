/*
 * The example's qiniu-audio command: the project's Qiniu track and mixer classes used once each,
 * as a caller of the Qiniu SDK uses them, printing every answer and callback.
 */
package example;

import android.content.Context;
import android.util.Base64;

import com.qiniu.droid.rtc.QNAudioEffect;
import com.qiniu.droid.rtc.QNAudioEffectMixer;
import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioFilter;
import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNAudioMusicMixer;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioSource;
import com.qiniu.droid.rtc.QNAudioSourceMixer;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNRTC;
import com.qiniu.droid.rtc.QNRTCClient;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.track.TrackImpl;

import org.qnwebrtc.VideoFrame;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Peer;
import standin.QiniuEngine;

/**
 * Static only; run makes one fixed pass over the microphone track, three mixers, a plain filter,
 * and then the remote tracks of a joined room.
 */
final class QiniuAudio {

    /**
     * Delegates to Host.out so these lines interleave in order with the host's own output.
     */
    private static void out(String line) {
        Host.out(line);
    }

    /** Prints every call made on it, with its arguments; answers false, 0 or null. */
    @SuppressWarnings("unchecked")
    private static <T> T printing(Class<T> type, String name) {
        // Object's methods are answered here instead of being printed. toString gives the name,
        // hashCode gives the identity hash, and equals is true only for the same proxy. This lets
        // the proxies be printed and kept in collections.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("toString") ? name : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : proxy == args[0];
            }
            // A call with no arguments has null args and prints only its name and a space.
            out(name + "." + method.getName() + " " + (args == null ? "" : Arrays.toString(args)));
            Class<?> r = method.getReturnType();
            // boolean methods return false, other non-void primitive methods return 0, and object
            // and void methods return null.
            return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }

    /**
     * Builds mono 16-bit little-endian samples that alternate between +amplitude and -amplitude;
     * pcm(1000, 480) gives 960 bytes: 1000, -1000, 1000 and so on. The puts are absolute, so the
     * buffer's position stays at 0 and readers start at the first sample.
     */
    static ByteBuffer pcm(short amplitude, int samples) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            buffer.putShort(i * 2, (short) (i % 2 == 0 ? amplitude : -amplitude));
        }
        return buffer;
    }

    static void run(Context context, String wav, Runnable settle) {
        // QNRTC is initialised before any track or mixer is created. Each audio route change is
        // printed.
        QNRTC.init(context, device -> out("audio route " + device));
        QNMicrophoneAudioTrack mic = QNRTC.createMicrophoneAudioTrack();

        // The duration is read from the file alone, before any mixer exists.
        out("music duration " + RTCAudioMusicMixer.getDuration(wav));
        QNAudioMusicMixer music = QNRTC.createAudioMusicMixer(wav, printing(QNAudioMusicMixerListener.class, "music"));
        out("attach music " + mic.addAudioFilter(music));
        // The calls inside one concatenated string run left to right, so start comes before pause,
        // resume, seekTo and the position read.
        out("music start(2) " + music.start(2) + ", pause " + music.pause() + ", resume " + music.resume()
                + ", seekTo(500) " + music.seekTo(500) + ", position " + music.getCurrentPosition());
        music.setMusicVolume(0.5f);
        music.setStartPosition(100);
        music.setPublishEnabled(false);
        // The getters follow the setters, so they print the stored values. stop is the last call
        // on the music mixer before the flush.
        out("music volume " + music.getMusicVolume() + ", start position " + music.getStartPosition()
                + ", publish " + music.isPublishEnabled() + ", stop " + music.stop());
        settle.run();

        QNAudioEffectMixer effects = QNRTC.createAudioEffectMixer(printing(QNAudioEffectMixerListener.class, "effects"));
        out("attach effects " + mic.addAudioFilter(effects));
        // Effect ID 1 is reused by every later call on this mixer. The second create with the same
        // ID is printed to show what a duplicate ID returns.
        QNAudioEffect effect = effects.createAudioEffect(1, wav);
        effect.setLoopCount(3);
        effect.setStartPosition(200);
        out("effect " + effect.getID() + " " + effect.getFilePath() + " loops " + effect.getLoopCount()
                + " start " + effect.getStartPosition() + ", duplicate ID 1 -> " + effects.createAudioEffect(1, wav));
        out("effect start " + effects.start(1) + ", position " + effects.getCurrentPosition(1) + ", pause " + effects.pause(1)
                + ", resume " + effects.resume(1) + ", pauseAll " + effects.pauseAll() + ", resumeAll " + effects.resumeAll());
        effects.setVolume(1, 0.3f);
        effects.setPublishEnabled(1, false);
        out("effect volume " + effects.getVolume(1) + ", publish " + effects.isPublishEnabled(1)
                + ", stop " + effects.stop(1) + ", stopAll " + effects.stopAll());
        // Applied after stopAll; the effect's volume is then read again to show whether the
        // setting for all effects reached effect 1.
        effects.setAllEffectsVolume(0.8f);
        out("effect volume after all " + effects.getVolume(1));
        settle.run();

        QNAudioSourceMixer sources = QNRTC.createAudioSourceMixer(printing(com.qiniu.droid.rtc.QNAudioSourceMixerListener.class, "sources"));
        out("attach sources " + mic.addAudioFilter(sources));
        QNAudioSource source = sources.createAudioSource(7);
        sources.setVolume(7, 0.6f);
        sources.setPublishEnabled(7, false);
        out("source " + source.getID() + " volume " + sources.getVolume(7) + " publish " + sources.isPublishEnabled(7)
                + ", pushed " + sources.pushAudioFrame(7, new QNAudioFrame(pcm((short) 1000, 480), 960, 16, 48000, 1)) + " bytes");
        sources.setAllSourcesVolume(0.9f);
        out("source volume after all " + sources.getVolume(7));

        QNAudioFilter filter = printing(QNAudioFilter.class, "filter");
        // The second removal is of a filter that is no longer attached.
        out("add filter " + mic.addAudioFilter(filter) + ", remove " + mic.removeAudioFilter(filter)
                + ", remove again " + mic.removeAudioFilter(filter));
        out("detach music " + mic.removeAudioFilter(music) + ", effects " + mic.removeAudioFilter(effects)
                + ", sources " + mic.removeAudioFilter(sources));

        // The listener is set before the frame is delivered, so that frame can reach it.
        mic.setAudioFrameListener(printing(com.qiniu.droid.rtc.QNAudioFrameListener.class, "mic frames"));
        mic.setVolume(2.0);
        mic.setVolume(11);
        // The cast to TrackImpl gives access to the native track. The frame holds 480 samples of
        // amplitude 8000.
        QiniuEngine.deliverAudio(((TrackImpl) mic).getNativeTrack(), pcm((short) 8000, 480), 960, 1, 48000);
        mic.setEarMonitorEnabled(true);
        mic.setPlayingVolume(0.7f);
        out("mic level " + mic.getVolumeLevel() + ", ear monitor " + mic.isEarMonitorEnabled()
                + ", playing volume " + mic.getPlayingVolume());
        ((RTCAudioMusicMixer) music).release();
        ((com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer) effects).release();
        ((com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer) sources).release();
        // These calls on the released mixers, effect and source print what each of them returns
        // after release.
        out("after release: music start " + music.start() + ", effect ID " + effect.getID() + ", source ID " + source.getID());
        ((TrackImpl) mic).destroy();
        settle.run();

        remoteTracks(context, settle);
    }

    private static void remoteTracks(Context context, Runnable settle) {
        List<QNRemoteAudioTrack> audio = new ArrayList<>();
        List<QNRemoteVideoTrack> video = new ArrayList<>();
        QNClientEventListener printer = printing(QNClientEventListener.class, "client");
        // Wraps the printing listener. On onSubscribed it first collects the audio list (args[1])
        // and the video list (args[2]). Every call, including that one, is then forwarded to the
        // printer.
        QNRTCClient client = QNRTC.createClient((QNClientEventListener) Proxy.newProxyInstance(
                QNClientEventListener.class.getClassLoader(), new Class<?>[]{QNClientEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSubscribed")) {
                        audio.addAll((List<QNRemoteAudioTrack>) args[1]);
                        video.addAll((List<QNRemoteVideoTrack>) args[2]);
                    }
                    return method.invoke(printer, args);
                }));
        String claims = "{\"roomName\":\"qiniu-audio\",\"userId\":\"me\"}";
        // The token ends with the claims as URL-safe Base64 without line breaks. The claims name
        // the room qiniu-audio, the same room the Peer commands below use.
        client.join("key:sign:" + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP));
        Peer.command("qiniu-audio", "them", "join");
        Peer.command("qiniu-audio", "them", "publish", "true", "true");
        // Flushes so the subscription callbacks run and fill the lists. If nothing was subscribed,
        // get(0) throws, and Host.run prints the exception as an error.
        settle.run();

        QNRemoteAudioTrack remoteAudio = audio.get(0);
        QNRemoteVideoTrack remoteVideo = video.get(0);
        remoteAudio.setVolume(0.4);
        remoteAudio.setAudioFrameListener(printing(com.qiniu.droid.rtc.QNAudioFrameListener.class, "remote frames"));
        // This frame has amplitude 16384 and arrives after the remote frame listener is set.
        QiniuEngine.deliverAudio(((TrackImpl) remoteAudio).getNativeTrack(), pcm((short) 16384, 480), 960, 1, 48000);
        remoteVideo.setTrackInfoChangedListener(printing(QNTrackInfoChangedListener.class, "video info"));
        remoteVideo.setProfile(QNTrackProfile.LOW);
        remoteVideo.setVideoFrameListener(printing(com.qiniu.droid.rtc.QNVideoFrameListener.class, "video frames"));
        QNTextureView view = new QNTextureView(context);
        // The view starts playing before the frame is delivered, so the view can record that
        // 640x480 frame as its last one.
        remoteVideo.play(view);
        QiniuEngine.deliverVideo(((TrackImpl) remoteVideo).getNativeTrack(), new VideoFrame(640, 480, 1));
        Peer.command("qiniu-audio", "them", "mute", "camera", "true");
        settle.run();
        // Prints null when the view received no frame; otherwise it prints the frame's size, for
        // example 640x480.
        out("remote audio level " + remoteAudio.getVolumeLevel() + ", subscribed " + remoteAudio.isSubscribed()
                + ", video multi-profile " + remoteVideo.isMultiProfileEnabled() + ", view frame "
                + (view.lastFrame == null ? null : view.lastFrame.getWidth() + "x" + view.lastFrame.getHeight()));
        ((TrackImpl) remoteAudio).destroy();
        ((TrackImpl) remoteVideo).destroy();
        out("after destroy: audio subscribed " + remoteAudio.isSubscribed());
        // The client leaves first, and then the peer leaves the same room.
        client.leave();
        Peer.command("qiniu-audio", "them", "leave");
    }
}
