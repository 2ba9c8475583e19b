/*
 * Walks through the password screens against TestBackend. A forgot request for an unknown e-mail
 * is refused, while a known one leads to the reset screen. The code is filled into that screen,
 * then the reset takes effect, and only the new password logs in. Change-password is checked
 * twice: once logged in with a real account (a wrong current password, then the success dialog),
 * and once with a token the server refuses. The second case runs the local checks first and ends
 * in the session-expired logout.
 */
package com.raldatix.comman;

import android.app.Dialog;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.comman.activity.ChangePasswordActivity;
import com.raldatix.comman.activity.ForgotPasswordActivity;
import com.raldatix.comman.activity.LoginActivity;
import com.raldatix.comman.activity.ResetPasswordActivity;
import com.raldatix.preference.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.raldatix.comman.Screens.awaitToast;
import static com.raldatix.comman.Screens.click;
import static com.raldatix.comman.Screens.next;
import static com.raldatix.comman.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot and reset the password with the mailed code, change it while logged in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivitiesTest {

    private AppPreference preference;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void forgotThenResetWithTheMailedCodeThenLogInWithTheNewPassword() throws Exception {
        String email = Screens.email("fgt");
        TestBackend.account("citizen", email);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Prefixing "nobody" gives an address with no account, so the server refuses it with a
        // message.
        type(forgot, R.id.emailEditText, "nobody" + email);
        click(forgot, R.id.submitRelativeLayout);
        awaitToast("No account is registered with this email.");
        type(forgot, R.id.emailEditText, email);
        click(forgot, R.id.submitRelativeLayout);
        Intent resetIntent = next(forgot, ResetPasswordActivity.class);
        // lastCode reads the code the backend issued for this e-mail, so the test can compare it
        // with what the reset screen shows.
        String code = TestBackend.lastCode(email);

        /* the code typed from the mail is grouped in fours; the "-" is stripped before sending */
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, resetIntent).setup().get();
        EditText codeField = reset.findViewById(R.id.verificationEditText);
        // The reset screen arrives with the code already filled in as sent, without grouping.
        assertEquals(code, codeField.getText().toString());
        // Setting the text again runs the field's formatting, so a code such as "ABCD1234" shows
        // as "ABCD-1234".
        codeField.setText(code);
        assertEquals(code.substring(0, 4) + "-" + code.substring(4), codeField.getText().toString());
        type(reset, R.id.passwordEditText, "newpass1");
        type(reset, R.id.confirmPasswordEditText, "newpass1");
        click(reset, R.id.submitRelativeLayout);
        // A successful reset sends the user back to LoginActivity.
        next(reset, LoginActivity.class);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, email);
        type(login, R.id.et_pass, "secret1");
        click(login, R.id.login_button);
        // The old password "secret1" is now refused by the server.
        awaitToast("The password is incorrect.");
        type(login, R.id.et_pass, "newpass1");
        click(login, R.id.login_button);
        // A stored e-mail shows that the new password's login succeeded.
        TestBackend.await(() -> email.equals(preference.getString("email")));
    }

    @Test
    public void changePasswordRefusesAWrongCurrentOneThenShowsSuccess() throws Exception {
        String email = Screens.email("chg");
        // The account is stored as logged in, so change-password runs with a real token.
        TestBackend.storeLogin(RuntimeEnvironment.getApplication(), TestBackend.account("lawyer", email));
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(activity, R.id.et_oldpass, "wrong12");
        type(activity, R.id.new_pass, "newpass1");
        type(activity, R.id.confirm_pass, "newpass1");
        click(activity, R.id.submitRelativeLayout);
        awaitToast("The current password is incorrect.");

        // Only the current password is retyped; the new and confirm fields keep "newpass1" from
        // before.
        type(activity, R.id.et_oldpass, "secret1");
        click(activity, R.id.submitRelativeLayout);
        // The success dialog is identified by its tv_header view, since another dialog may be the
        // latest while the request runs.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_header) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("SUCCESS", ((TextView) done.findViewById(R.id.tv_header)).getText().toString());
        assertEquals("Password has been changed successfully", ((TextView) done.findViewById(R.id.tv_messages)).getText().toString());
        // Pressing OK on the success dialog finishes the activity.
        done.findViewById(R.id.button_ok).performClick();
        assertTrue(activity.isFinishing());
        // The server now accepts the new password; the top-level "success" field of the response
        // reads "true".
        assertEquals("true", TestBackend.post("login", null, "email", email, "password", "newpass1").getString("success"));
    }

    /* The checks run in order; a refused token (401) shows the session-expired alert, whose OK logs out. */
    @Test
    public void changePasswordChecksThenAnExpiredSessionLogsOut() throws Exception {
        preference.setString("access_token", "expired");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        click(activity, R.id.submitRelativeLayout);
        // An empty current password is refused first, before the length and match checks.
        assertEquals(activity.getString(R.string.please_enter_oldpassword), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_oldpass, "secret1");
        // "new" is too short for the pass_length rule.
        type(activity, R.id.new_pass, "new");
        click(activity, R.id.submitRelativeLayout);
        assertEquals(activity.getString(R.string.pass_length), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.new_pass, "newpass1");
        // A mismatched confirmation is checked only after the length rule passes.
        type(activity, R.id.confirm_pass, "newpass2");
        click(activity, R.id.submitRelativeLayout);
        assertEquals(activity.getString(R.string.pass_did_not_match), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.confirm_pass, "newpass1");
        click(activity, R.id.submitRelativeLayout);
        // The wait matches on the title, since earlier alert dialogs may already exist.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Session Expired".contentEquals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Session Expired", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(activity, LoginActivity.class);
        // Logging out clears the token to "", and LoginActivity starts.
        assertEquals("", preference.getString("access_token"));
    }
}
