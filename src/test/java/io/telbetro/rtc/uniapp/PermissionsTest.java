/*
 * Checks how the module answers call permission requests, driving the system prompt through the
 * fixture's answer helper. A grant gives 200. A denial gives 403 and a dialog whose positive
 * button opens the app's settings page.
 */
package io.telbetro.rtc.uniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The module's call permissions, answered through its onRequestPermissionsResult. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest extends PluginFixture {

    @Test
    public void videoCallPermissionAnswers200WhenGrantedAnd403WithADialogToTheSettingsWhenDenied() {
        module.requestVideoCallPermission(ok);
        assertEquals(List.of("android.permission.CAMERA", "android.permission.RECORD_AUDIO"),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answer(true, true);
        // The voice call needs only RECORD_AUDIO, which the previous answer granted, so it answers
        // 200 without a new prompt.
        module.requestVoiceCallPermission(ok);
        assertEquals(List.of("ok 200", "ok 200"), results);

        // Both permissions are denied again so the next video request prompts once more. The 403
        // goes to whichever callback was passed, here error.
        shadowOf(activity.getApplication()).denyPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        module.requestVideoCallPermission(error);
        answer(false, false);
        assertEquals("error 403", results.get(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相机权限未开启", shadowOf(dialog).getTitle().toString());
        // The denial shows exactly one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:io.telbetro.rtc", started());
    }

    @Test
    public void theDialogNamesTheFirstPermissionStillDenied() {
        module.requestVideoCallPermission(ok);
        // CAMERA is granted and RECORD_AUDIO denied, so the title names audio, the first
        // permission still denied. The 403 arrives through ok because ok was the callback passed.
        answer(true, false);
        assertEquals("录音权限未开启", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(List.of("ok 403"), results);
    }

    @Test
    public void alreadyGrantedAnswersAtOnceWithoutAPrompt() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        module.requestVoiceCallPermission(ok);
        assertEquals(List.of("ok 200"), results);
        // No request was recorded, so no system prompt was raised.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
