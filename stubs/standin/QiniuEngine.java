/*
 * Stand-in for Qiniu's native engine (libqndroid_rtc), which is not served and cannot run here:
 * one store of per-handle state, shared by the Qiniu SDK stand-in and the Robolectric shadows of
 * the native methods (standin.qiniu). It stores what it is set and answers it back, refuses
 * handles and IDs it does not know, reads durations from WAV headers, and calls the listeners it
 * holds when something changes. It mixes and renders nothing.
 */
package standin;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNAudioMusicMixerState;
import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.renderer.audio.AudioFrameDispatcher;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioFilter;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;

import org.qnwebrtc.VideoFrame;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class QiniuEngine {

    /** Error code of a file that is not a readable WAV file. */
    public static final int ERR_FILE = 1001;

    public static final class Track {
        public String trackId;
        public String userId;
        public final boolean video;
        public boolean muted;
        public boolean subscribed;
        public boolean earMonitor;
        public boolean multiProfile;
        public double volume = 1;
        public float playingVolume = 1;
        public float level;
        public QNTrackProfile profile = QNTrackProfile.HIGH;
        public final Map<Long, QNTrackInfoChangedListener> infoListeners = new LinkedHashMap<>();
        public final Map<Long, QNAudioFrameListener> frameListeners = new LinkedHashMap<>();
        public final Map<Long, RTCAudioFilter> filters = new LinkedHashMap<>();
        public final Set<Long> mixers = new LinkedHashSet<>();
        public Object playTarget;
        public AudioFrameDispatcher dispatcher;
        public Runnable onChange;

        Track(String userId, boolean video) {
            this.userId = userId;
            this.video = video;
        }
    }

    public static final class Music {
        public final String path;
        public final long duration;
        public final RTCAudioMusicMixer owner;
        public QNAudioMusicMixerState state = QNAudioMusicMixerState.STOPPED;
        public int loopCount;
        public boolean publish = true;
        public float volume = 1;
        public long startPosition;
        public long position;

        Music(String path, RTCAudioMusicMixer owner) {
            this.path = path;
            this.duration = duration(path);
            this.owner = owner;
        }
    }

    public static final class Effect {
        public long handle;
        public final int id;
        public final String path;
        public final long duration;
        public boolean playing;
        public boolean paused;
        public boolean publish = true;
        public float volume = 1;
        public long startPosition;
        public long position;
        public int loopCount = 1;

        Effect(int id, String path) {
            this.id = id;
            this.path = path;
            this.duration = duration(path);
        }
    }

    public static final class EffectMixer {
        public final Map<Integer, Effect> effects = new LinkedHashMap<>();
        public final RTCAudioEffectMixer owner;

        EffectMixer(RTCAudioEffectMixer owner) {
            this.owner = owner;
        }
    }

    public static final class Source {
        public long handle;
        public final int id;
        public final boolean encoded;
        public boolean publish = true;
        public float volume = 1;
        public long bytes;

        Source(int id, boolean encoded) {
            this.id = id;
            this.encoded = encoded;
        }
    }

    public static final class SourceMixer {
        public final Map<Integer, Source> sources = new LinkedHashMap<>();
        public final RTCAudioSourceMixer owner;

        SourceMixer(RTCAudioSourceMixer owner) {
            this.owner = owner;
        }
    }

    private static final Map<Long, Object> handles = new HashMap<>();
    private static long nextHandle = 1;

    private QiniuEngine() {
    }

    public static synchronized long add(Object state) {
        long handle = nextHandle++;
        handles.put(handle, state);
        return handle;
    }

    /** The state under handle when it is of that type, else null. */
    public static synchronized <T> T get(long handle, Class<T> type) {
        Object state = handles.get(handle);
        return type.isInstance(state) ? type.cast(state) : null;
    }

    public static synchronized boolean remove(long handle) {
        return handles.remove(handle) != null;
    }

    public static long newTrack(String userId, boolean video) {
        Track track = new Track(userId, video);
        long handle = add(track);
        track.trackId = (video ? "video-" : "audio-") + handle;
        return handle;
    }

    public static long newMusicMixer(String path, RTCAudioMusicMixer owner) {
        return add(new Music(path, owner));
    }

    public static long newEffectMixer(RTCAudioEffectMixer owner) {
        return add(new EffectMixer(owner));
    }

    public static long newSourceMixer(RTCAudioSourceMixer owner) {
        return add(new SourceMixer(owner));
    }

    public static Effect newEffect(int id, String path) {
        Effect effect = new Effect(id, path);
        effect.handle = add(effect);
        return effect;
    }

    public static Source newSource(int id, boolean encoded) {
        Source source = new Source(id, encoded);
        source.handle = add(source);
        return source;
    }

    /** A remote user muted or unmuted the track: its info-changed listeners hear it. */
    public static void setMuted(long trackHandle, boolean muted) {
        Track track = get(trackHandle, Track.class);
        if (track != null && track.muted != muted) {
            track.muted = muted;
            for (QNTrackInfoChangedListener listener : track.infoListeners.values()) {
                listener.onMuteStateChanged(muted);
            }
        }
    }

    /**
     * One 16-bit PCM frame reaches an audio track: its level becomes the frame's peak, and its
     * frame listeners (remote) or its dispatcher (microphone) get it.
     */
    public static void deliverAudio(long trackHandle, ByteBuffer pcm, int size, int channels, int sampleRate) {
        Track track = get(trackHandle, Track.class);
        if (track == null) {
            return;
        }
        ByteBuffer samples = pcm.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        for (int i = 0; i + 1 < size; i += 2) {
            peak = Math.max(peak, Math.abs(samples.getShort(i)));
        }
        track.level = peak / 32768f;
        for (QNAudioFrameListener listener : track.frameListeners.values()) {
            listener.onAudioFrameAvailable(pcm, size, channels, 16, sampleRate);
        }
        if (track.dispatcher != null) {
            track.dispatcher.onAudioFrame(pcm, size, channels, sampleRate);
        }
    }

    /** One decoded frame reaches a remote video track's play target. */
    public static void deliverVideo(long trackHandle, VideoFrame frame) {
        // Frames reach a play target only through this call. Nothing is decoded from the network
        // here, while Qiniu's engine decodes remote video and hands frames on itself.
        Track track = get(trackHandle, Track.class);
        if (track == null || track.playTarget == null) {
            return;
        }
        try {
            Method onFrame = track.playTarget.getClass().getDeclaredMethod("onFrame", VideoFrame.class);
            onFrame.setAccessible(true);
            onFrame.invoke(track.playTarget, frame);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The length of a WAV file in ms, from its header; 0 when it is not a readable WAV file. */
    public static long duration(String path) {
        // The path is opened only as a local file, so an online music URL gives a duration of 0
        // here, while Qiniu's music mixer also accepts online paths.
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] header = new byte[12];
            in.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4)) || !"WAVE".equals(new String(header, 8, 4))) {
                return 0;
            }
            long byteRate = 0;
            byte[] chunk = new byte[8];
            while (true) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4);
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if ("data".equals(id)) {
                    return byteRate == 0 ? 0 : size * 1000 / byteRate;
                }
                byte[] body = new byte[(int) size];
                in.readFully(body);
                if ("fmt ".equals(id)) {
                    byteRate = ByteBuffer.wrap(body, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                }
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
