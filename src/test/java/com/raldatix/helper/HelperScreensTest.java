/*
 * Tests two helper behaviours through real screens: the reset code field, which inserts a hyphen
 * after the first four characters as keys arrive, and the media permission request, which must
 * come before the image picker dialog on the rating screen. type and backspace edit the field's
 * text at the cursor one character at a time, so the field's watcher sees single-key changes as
 * from a keyboard. pickerShown recognises the picker by its take-photo row in the latest dialog.
 */
package com.raldatix.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.citizen.activity.ActivityRatedNewOfficer;
import com.raldatix.comman.activity.LoginActivity;
import com.raldatix.comman.activity.ResetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The helpers as the screens use them: code grouping, the permission step before the image picker. */
@RunWith(RobolectricTestRunner.class)
public class HelperScreensTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void typedResetCodeIsGroupedAndAccepted() throws Exception {
        String email = "cit" + System.nanoTime() + "@example.com";
        TestBackend.account("citizen", email);
        // The forgot-password answer carries the code itself, so the test needs no mail.
        String code = TestBackend.post("forgot-password", null, "email", email).getString("verification_code");
        Activity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        EditText codeField = activity.findViewById(R.id.verificationEditText);
        codeField.requestFocus();
        // One extra key after the code: a code 123456 typed with a trailing 9 reads 1234-569.
        type(codeField, code + "9");
        assertEquals(code.substring(0, 4) + "-" + code.substring(4) + "9", codeField.getText().toString());
        backspace(codeField, 1);
        assertEquals(code.substring(0, 4) + "-" + code.substring(4), codeField.getText().toString());
        // Two more deletions leave only the first four characters with no hyphen, then the rest is
        // retyped so the whole code is in place for submit.
        backspace(codeField, 2);
        assertEquals(code.substring(0, 4), codeField.getText().toString());
        type(codeField, code.substring(4));

        ((EditText) activity.findViewById(R.id.passwordEditText)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.confirmPasswordEditText)).setText("newpass1");
        activity.findViewById(R.id.submitRelativeLayout).performClick();
        // Submit finishes the screen once the backend accepts the code; the wait polls for that
        // before LoginActivity is checked as next.
        TestBackend.await(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logging in with the new password shows that the grouped code was accepted and the reset
        // applied.
        assertEquals("true", TestBackend.post("login", null, "email", email, "password", "newpass1").getString("success"));
    }

    /*as a keyboard does: each key at the cursor*/
    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            // The cursor is the selection end; replacing the empty range there inserts the key,
            // and the cursor moves past it for the next one.
            int at = field.getSelectionEnd();
            field.getText().replace(at, at, String.valueOf(c));
        }
    }

    private static void backspace(EditText field, int times) {
        for (int i = 0; i < times; i++) {
            // Removes the character before the cursor, so the cursor must sit after at least one
            // character.
            int at = field.getSelectionEnd();
            field.getText().delete(at - 1, at);
        }
    }

    @Test
    public void imageButtonOpensPickerOnlyWithMediaPermissions() throws Exception {
        TestBackend.start();
        // COME_FROM NEW opens the rating form for a new officer.
        Intent intent = new Intent(ctx, ActivityRatedNewOfficer.class).putExtra("COME_FROM", "NEW");
        ActivityRatedNewOfficer activity = Robolectric.buildActivity(ActivityRatedNewOfficer.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.lay_imag).performClick();
        // The first tap only asks for Constants.MEDIA_PERMISSION; no picker may show before the
        // answer.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(Constants.MEDIA_PERMISSION, request.requestedPermissions);
        assertFalse(pickerShown());
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // All permissions denied: the picker still stays closed.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertFalse(pickerShown());

        // The grant is recorded in the shadow application so the later tap finds it, and the
        // result array of zeros reports PERMISSION_GRANTED for each permission.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertTrue(pickerShown());
        // Cancel in the picker closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(pickerShown());

        /*already granted: no new request, the picker opens at once*/
        activity.findViewById(R.id.lay_imag).performClick();
        // Reference equality with the earlier request shows that no second permission request was
        // made.
        assertTrue(request == shadow.getLastRequestedPermission());
        assertTrue(pickerShown());
    }

    private static boolean pickerShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The take-photo row tells the picker apart from any other dialog the screen shows.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.takePhotoRelative) != null;
    }
}
