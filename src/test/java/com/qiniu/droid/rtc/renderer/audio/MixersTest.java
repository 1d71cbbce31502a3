/*
 * Exercises the music, effect and source audio mixers through the QNRTC factory methods, with the
 * test class itself registered as every mixer's listener. Each listener callback appends a short
 * string to heard, so a test can check both which events arrived and their order. The tests assert
 * that heard is still empty right after the calls, then drain the main looper with idle() and
 * compare. This shows the callbacks are posted to the main looper rather than run inline. wav()
 * writes real temporary WAV files so duration and position queries have data to read, and
 * QiniuEngine.get looks up the engine-side state behind a handle.
 */
package com.qiniu.droid.rtc.renderer.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioEffect;
import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioMusicMixerState;
import com.qiniu.droid.rtc.QNAudioSource;
import com.qiniu.droid.rtc.QNAudioSourceMixerListener;
import com.qiniu.droid.rtc.QNRTC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.QiniuEngine;

/** The music, effect and source mixers, as a Qiniu SDK caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class MixersTest implements QNAudioMusicMixerListener, QNAudioEffectMixerListener, QNAudioSourceMixerListener {

    /**
     * Log of every listener callback in arrival order; JUnit makes a new instance per test, so
     * each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    @Override
    public void onMixing(long progress) {
        heard.add("mixing " + progress);
    }

    @Override
    public void onStateChanged(QNAudioMusicMixerState state) {
        heard.add(state.name());
    }

    @Override
    public void onEffectFinished(int effectID) {
        heard.add("finished " + effectID);
    }

    @Override
    public void onEffectError(int effectID, int what, String msg) {
        heard.add("effect error " + effectID + " " + what);
    }

    @Override
    public void onError(int what, String msg) {
        heard.add("error " + what);
    }

    /** A mono 16-bit 8 kHz WAV file of that many ms. */
    static String wav(int ms) throws IOException {
        // Bytes of PCM: 8000 samples per second times 2 bytes per mono sample is 16000 bytes per
        // second, so 16 per ms; 1000 ms gives 16000 bytes.
        int data = 16 * ms;
        // 44 bytes is the standard RIFF/WAV header length, and RIFF fields are little-endian.
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is file length minus 8 (36 + data), then fmt chunk size 16, format 1
        // (PCM), 1 channel, 8000 Hz, byte rate 16000, block align 2, 16 bits per sample, then the
        // data chunk length; the samples stay all zero.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        // One temp file per call; the returned path is what the mixers open.
        File file = File.createTempFile("mix", ".wav");
        Files.write(file.toPath(), b.array());
        return file.getPath();
    }

    private static void idle() {
        // Under Robolectric, posted tasks run only when the main looper is idled, which is when
        // queued listener callbacks reach heard.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void musicMixerPlaysAFileWithItsCallbacksOnTheMainThread() throws IOException {
        String file = wav(1000);
        // 1000 ms of data at 16 bytes per ms reads back as exactly 1000 ms.
        assertEquals(1000, RTCAudioMusicMixer.getDuration(file));
        RTCAudioMusicMixer music = (RTCAudioMusicMixer) QNRTC.createAudioMusicMixer(file, this);
        music.setStartPosition(100);
        // Each call returns true on success; && short-circuits, so the first failure ends the
        // chain and fails the assertion.
        assertTrue(music.start(2) && music.pause() && music.resume() && music.seekTo(300));
        // 1001 ms is past the 1000 ms length, so the seek is refused and the position stays at
        // 300.
        assertFalse(music.seekTo(1001));
        assertEquals(300, music.getCurrentPosition());
        music.setMixingVolume(0.5f);
        music.setPublishEnabled(false);
        // setMixingVolume and getMusicVolume read and write the same value.
        assertEquals(0.5f, music.getMusicVolume(), 0);
        assertEquals(100, music.getStartPosition());
        assertFalse(music.isPublishEnabled());
        assertTrue(music.stop());
        // Nothing has been heard yet, because the callbacks wait on the main looper.
        assertEquals(List.of(), heard);
        idle();
        // In call order: start gives MIXING, pause PAUSED, resume MIXING, the seek a progress of
        // 300, and stop STOPPED.
        assertEquals(List.of("MIXING", "PAUSED", "MIXING", "mixing 300", "STOPPED"), heard);

        // A missing file makes start fail and posts onError with the file error code, which lands
        // at index 5, after the five entries above.
        assertFalse(QNRTC.createAudioMusicMixer(file + ".missing", this).start());
        idle();
        assertEquals("error " + QiniuEngine.ERR_FILE, heard.get(5));
    }

    @Test
    public void effectMixerDrivesEffectsById() throws IOException {
        String file = wav(500);
        RTCAudioEffectMixer mixer = (RTCAudioEffectMixer) QNRTC.createAudioEffectMixer(this);
        QNAudioEffect effect = mixer.createAudioEffect(1, file);
        // A second effect, ID 2, gives setAllEffectsVolume something beyond ID 1 to reach.
        mixer.createAudioEffect(2, file);
        effect.setStartPosition(50);
        effect.setLoopCount(3);
        // The start position is a long, hence 50L in the expected list.
        assertEquals(List.of(1, file, 50L, 3), List.of(effect.getID(), effect.getFilePath(), effect.getStartPosition(), effect.getLoopCount()));
        assertEquals(500, RTCAudioEffect.getDuration(file));
        assertTrue(mixer.start(1) && mixer.pause(1) && mixer.resume(1) && mixer.pauseAll() && mixer.resumeAll());
        // After pause and resume the position is still the 50 ms start position.
        assertEquals(50, mixer.getCurrentPosition(1));
        assertTrue(mixer.stop(1) && mixer.stopAll());
        // ID 9 was never created, so start fails.
        assertFalse(mixer.start(9));
        mixer.setVolume(1, 0.3f);
        mixer.setPublishEnabled(1, false);
        assertEquals(0.3f, mixer.getVolume(1), 0);
        assertFalse(mixer.isPublishEnabled(1));
        mixer.setAllEffectsVolume(0.8f);
        assertEquals(0.8f, mixer.getVolume(2), 0);
        mixer.release();
        // release zeroes the ID of each effect it created, so old references read 0.
        assertEquals(0, effect.getID());
    }

    @Test
    public void sourceMixerTakesPushedFramesById() {
        RTCAudioSourceMixer mixer = (RTCAudioSourceMixer) QNRTC.createAudioSourceMixer(this);
        QNAudioSource source = mixer.createAudioSource(7);
        assertEquals(7, source.getID());
        QNAudioFrame frame = new QNAudioFrame(ByteBuffer.allocateDirect(960), 960, 16, 48000, 1);
        // For a known ID, pushAudioFrame returns the byte count taken (960 here); for an unknown
        // ID it returns 0.
        assertEquals(960, mixer.pushAudioFrame(7, frame));
        assertEquals(0, mixer.pushAudioFrame(8, frame));
        mixer.setVolume(7, 0.6f);
        mixer.setPublishEnabled(7, false);
        assertEquals(0.6f, mixer.getVolume(7), 0);
        assertFalse(mixer.isPublishEnabled(7));
        mixer.setAllSourcesVolume(0.9f);
        assertEquals(0.9f, mixer.getVolume(7), 0);
        mixer.release();
        assertEquals(0, source.getID());
    }

    @Test
    public void releasedOrZeroHandlesGiveDefaultsWithoutReachingTheEngine() throws IOException {
        RTCAudioMusicMixer music = (RTCAudioMusicMixer) QNRTC.createAudioMusicMixer(wav(100), this);
        // The engine's state object is taken before release so the test can later show that calls
        // on the released mixer never changed it.
        QiniuEngine.Music state = QiniuEngine.get(music.nativeHandle, QiniuEngine.Music.class);
        music.release();
        assertFalse(music.start());
        music.setMusicVolume(0.2f);
        // State stays STOPPED and volume stays at its default of 1, even though start and
        // setMusicVolume(0.2f) were called after release.
        assertEquals(QNAudioMusicMixerState.STOPPED, state.state);
        assertEquals(1f, state.volume, 0);
        // A released mixer reports a volume of 0.
        assertEquals(0f, music.getMixingVolume(), 0);
        // Objects built directly with new, not through QNRTC, return null or 0 instead of reaching
        // the engine.
        assertNull(new RTCAudioEffectMixer(this).createAudioEffect(1, "x"));
        assertEquals(0, new RTCAudioSourceMixer(this).pushAudioFrame(1, null));
        assertEquals(0, new RTCAudioEffect(0).getLoopCount());
    }

    @Test
    public void releaseDestroysEffectsAndSourcesBeforeZeroingTheirHandles() {
        RTCAudioEffectMixer effects = (RTCAudioEffectMixer) QNRTC.createAudioEffectMixer(this);
        RTCAudioEffect effect = (RTCAudioEffect) effects.createAudioEffect(1, "a.wav");
        long effectHandle = effect.nativeHandle;
        RTCAudioSourceMixer sources = (RTCAudioSourceMixer) QNRTC.createAudioSourceMixer(this);
        RTCAudioSource source = (RTCAudioSource) sources.createAudioSource(1);
        long sourceHandle = source.nativeHandle;
        effects.release();
        sources.release();
        // Release removes each effect and source from the engine, so lookups by the saved handles
        // return null, and it sets all four handles to 0.
        assertNull(QiniuEngine.get(effectHandle, QiniuEngine.Effect.class));
        assertNull(QiniuEngine.get(sourceHandle, QiniuEngine.Source.class));
        assertEquals(List.of(0L, 0L, 0L, 0L), List.of(effect.nativeHandle, source.nativeHandle, effects.nativeHandle, sources.nativeHandle));
    }

    @Test
    public void duplicateEffectIdReturnsNullAndCreatesNothing() {
        RTCAudioEffectMixer mixer = (RTCAudioEffectMixer) QNRTC.createAudioEffectMixer(this);
        QNAudioEffect first = mixer.createAudioEffect(4, "a.wav");
        // Reusing ID 4 returns null; the engine still holds one effect, and the first keeps its
        // path.
        assertNull(mixer.createAudioEffect(4, "b.wav"));
        QiniuEngine.EffectMixer state = QiniuEngine.get(mixer.nativeHandle, QiniuEngine.EffectMixer.class);
        assertEquals(1, state.effects.size());
        assertEquals("a.wav", first.getFilePath());
    }

    @Test
    public void effectErrorsComeOnTheMainLooper() {
        RTCAudioEffectMixer mixer = (RTCAudioEffectMixer) QNRTC.createAudioEffectMixer(this);
        mixer.createAudioEffect(3, "not-a-file.wav");
        // The file does not exist, so start fails and posts onEffectError with the file error
        // code.
        assertFalse(mixer.start(3));
        // Calling the mixers' callback methods directly also goes through the main looper, so
        // nothing is heard until idle().
        mixer.onEffectFinished(3);
        new RTCAudioSourceMixer(this).onError(5, "late");
        assertEquals(List.of(), heard);
        idle();
        assertEquals(List.of("effect error 3 " + QiniuEngine.ERR_FILE, "finished 3", "error 5"), heard);
    }
}
