/*
 * Drives the UTS permission functions in IndexKt on the fixture's Activity. Check functions read
 * the current grants. Request functions raise the system prompt and report {result, grantedList}
 * to their callback once answer() replies. Setting functions open the app's details settings. The
 * answers list collects each callback payload as JSON.
 */
package uts.sdk.modules.iechengPermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;

import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSKt;
import io.telbetro.rtc.uniapp.PluginFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The UTS permission module, through the UTS runtime on the host's Activity. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest extends PluginFixture {

    private final List<String> answers = new ArrayList<>();

    /**
     * Returns Unit.INSTANCE so the method reference fits the Kotlin callback type that the request
     * functions take.
     */
    private Unit record(Object data) {
        answers.add(JSON.toJSONString(data));
        return Unit.INSTANCE;
    }

    /**
     * Joins the permissions of the latest system request with commas, so a single permission gives
     * just its name.
     */
    private String asked() {
        return String.join(",", shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void checkIsTrueOnlyWhenAllAreGranted() {
        assertFalse(IndexKt.checkVideoCallByJs());
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        assertTrue(IndexKt.checkRecordAudio());
        // The video call also needs CAMERA, so RECORD_AUDIO alone is not enough.
        assertFalse(IndexKt.checkVideoCall());
        // After this grant the media and storage checks pass as well, so here they rest on
        // MANAGE_EXTERNAL_STORAGE. Location stays false.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE");
        assertTrue(IndexKt.checkVideoCall() && IndexKt.checkCamera() && IndexKt.checkMedia() && IndexKt.checkStorage());
        assertFalse(IndexKt.checkLocation());
    }

    @Test
    public void requestAnswersResultAndGrantedList() {
        IndexKt.requestVideoCall(this::record);
        answer(true, true);
        IndexKt.requestLocation(this::record);
        // Location asks for two permissions. Denying the first and granting the second gives
        // result false, with only the granted one listed.
        answer(false, true);
        assertEquals(List.of("{\"result\":true,\"grantedList\":[\"android.permission.RECORD_AUDIO\",\"android.permission.CAMERA\"]}",
                "{\"result\":false,\"grantedList\":[\"android.permission.ACCESS_COARSE_LOCATION\"]}"), answers);
        // Neither the full nor the partial grant above opened a settings page.
        assertNull(started());
    }

    @Test
    public void nothingGrantedWithNoRationaleOpensTheSettingsFirst() {
        // The callback reads started() as it runs, so the settings page is already open before the
        // result arrives. With nothing granted, grantedList is empty.
        IndexKt.requestRecordAudio(data -> {
            answers.add(started() + " " + JSON.toJSONString(data));
            return Unit.INSTANCE;
        });
        answer(false);
        assertEquals(List.of("android.settings.APPLICATION_DETAILS_SETTINGS package:io.telbetro.rtc {\"result\":false,\"grantedList\":[]}"), answers);
    }

    @Test
    public void mediaAndStorageAskForManageExternalStorageFromSdk33() {
        IndexKt.requestMedia(this::record);
        // Under this test's SDK level, media and storage both ask for MANAGE_EXTERNAL_STORAGE
        // alone.
        assertEquals("android.permission.MANAGE_EXTERNAL_STORAGE", asked());
        IndexKt.requestStorage(this::record);
        assertEquals("android.permission.MANAGE_EXTERNAL_STORAGE", asked());
    }

    @Test
    public void settingOpensTheAppSettingsAndNothingForAnEmptyList() {
        IndexKt.settingCameraByJs();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:io.telbetro.rtc", started());
        IndexKt.settingStorage();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:io.telbetro.rtc", started());
        // An empty permission list opens nothing.
        IndexKt.getGotoSystemSetting().invoke(UTSKt.utsArrayOf());
        assertNull(started());
    }

    @Test
    public void byJsMakesTheCallbackWrapperOnceAndReusesIt() {
        UTSCallback callback = new UTSCallback() {
            @Override
            public Object invoke(Object... args) {
                return record(args[0]);
            }
        };
        IndexKt.requestCameraByJs(callback);
        // The first ByJs request stores a wrapper on the callback, which getFnJS reads back.
        Object wrapper = callback.getFnJS();
        answer(true);
        IndexKt.requestCameraByJs(callback);
        answer(true);
        // The second request reuses that same wrapper, and both answers still arrive, the second
        // with CAMERA granted.
        assertSame(wrapper, callback.getFnJS());
        assertEquals(2, answers.size());
        assertEquals("{\"result\":true,\"grantedList\":[\"android.permission.CAMERA\"]}", answers.get(1));
    }
}
