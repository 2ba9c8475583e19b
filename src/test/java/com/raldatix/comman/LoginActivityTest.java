/*
 * Exercises LoginActivity, which is built fresh before each test. Three flows are covered. The
 * first is the e-mail form: its local field checks, a wrong password that the server refuses, and
 * the two routes after a login that succeeds (a paid lawyer's profile, or e-mail verification for
 * an unverified account). The second is social sign-in, where the sign_in_stand_in preferences
 * provide the identity and a role dialog picks the user type before the plan popup. The third is
 * the show/hide password toggle.
 */
package com.raldatix.comman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.comman.activity.EmailVerificationActivity;
import com.raldatix.comman.activity.LoginActivity;
import com.raldatix.lawyer.activity.EditProfileLawyerActivity;
import com.raldatix.preference.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.raldatix.comman.Screens.awaitToast;
import static com.raldatix.comman.Screens.click;
import static com.raldatix.comman.Screens.next;
import static com.raldatix.comman.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with e-mail and password, and social sign-in through the role dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppPreference preference;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        // Every test gets a new activity built through setup(), so no typed text or open dialog
        // carries over between tests.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void logInChecksFieldsRefusesABadPasswordAndRoutesAPaidLawyerToHisProfile() throws Exception {
        String email = Screens.email("log");
        String token = TestBackend.account("lawyer", email).getString("access_token");
        // Marking a basic subscription before logging in makes the lawyer paid, so login goes to
        // the profile instead of the plan popup.
        TestBackend.post("subscription-status", token, "subscription_type", "basic", "purchase_token", "b1");

        // The three local checks run in order, each with only the first problem fixed: empty
        // e-mail, then an e-mail without "@", then a missing password. Each toast is read right
        // away without waiting.
        click(activity, R.id.login_button);
        assertEquals(activity.getString(R.string.please_enter_email_address), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_email, "no-at-sign");
        click(activity, R.id.login_button);
        assertEquals(activity.getString(R.string.enter_valid_email_id), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_email, email);
        click(activity, R.id.login_button);
        assertEquals(activity.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_pass, "wrong12");
        click(activity, R.id.login_button);
        // This message comes back from the server after a request, so it is waited for rather than
        // read at once.
        awaitToast("The password is incorrect.");

        type(activity, R.id.et_pass, "secret1");
        click(activity, R.id.login_button);
        // A paid lawyer lands on EditProfileLawyerActivity with come_from_edit "success", and the
        // login screen finishes so that Back does not return to it.
        Intent profile = next(activity, EditProfileLawyerActivity.class);
        assertEquals("success", profile.getStringExtra("come_from_edit"));
        assertEquals("true", preference.getString("payment_status"));
        assertEquals("lawyer", preference.getString("user_type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnverifiedLoginOpensVerificationWithTheEmail() throws Exception {
        String email = Screens.email("unv");
        // A plain signup, not TestBackend.account, leaves the account unverified, so logging in
        // opens EmailVerificationActivity carrying the typed e-mail.
        TestBackend.post("signup", null, "user_type", "citizen", "firstname", "Ada", "lastname", "Lovelace",
                "phone", "5551234567", "email", email, "password", "secret1", "password_confirmation", "secret1");
        type(activity, R.id.et_email, email);
        type(activity, R.id.et_pass, "secret1");
        click(activity, R.id.login_button);
        assertEquals(email, next(activity, EmailVerificationActivity.class).getStringExtra("email"));
    }

    @Test
    public void facebookSignInAsCitizen() throws Exception {
        String email = signInAs("fb", "Ada Lovelace");
        // Role 0 below skips the popup text check; the full name "Ada Lovelace" is stored split
        // into first_name and last_name.
        chooseRole(R.id.faceBookButton, R.id.citizenRelative);
        assertSignedIn(email, "citizen", "facebook", 0);
        assertEquals("Ada", preference.getString("first_name"));
        assertEquals("Lovelace", preference.getString("last_name"));
    }

    @Test
    public void googleSignInAsLawyer() throws Exception {
        String email = signInAs("g", "Grace Hopper");
        chooseRole(R.id.googleButton, R.id.lawyerRelativeLayout);
        // Google is the only provider here that needs an extra step: the role choice starts a
        // sign-in activity, and the test returns that same intent as RESULT_OK data before social
        // login goes on.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        assertSignedIn(email, "lawyer", "gmail", R.string.lawyer_premium_dialog);
        // The picture from the sign_in_stand_in preferences is saved as profile_picture.
        assertEquals("http://example.com/me.png", preference.getString("profile_picture"));
    }

    @Test
    public void twitterSignInAsBailBondsman() throws Exception {
        String email = signInAs("tw", "Alan Turing");
        chooseRole(R.id.twitterButton, R.id.bailRelativeLayout);
        // The stored user_type for this role is "bail bondsman", with a space.
        assertSignedIn(email, "bail bondsman", "twitter", R.string.bail_premium_dialog);
    }

    /* Show/hide acts only on a typed password and toggles the input type and label. */
    @Test
    public void showPasswordTogglesOnlyATypedPassword() {
        TextView show = activity.findViewById(R.id.showPasswordTextView);
        EditText password = activity.findViewById(R.id.et_pass);
        String label = show.getText().toString();
        show.performClick();
        // With an empty password the click changes nothing, so the label stays as the layout set
        // it.
        assertEquals(label, show.getText().toString());

        password.setText("secret1");
        show.performClick();
        // The first toggle on a typed password shows it as plain text and relabels the control
        // "Hide"; the second restores the masked class-text-password type and "Show".
        assertEquals("Hide", show.getText().toString());
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        show.performClick();
        assertEquals("Show", show.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    /**
     * Writes the identity that the social buttons read: the id is the prefix plus nanoTime so each
     * call differs. commit() writes synchronously, so the values are in place before the button is
     * clicked. The e-mail is returned for the checks.
     */
    private String signInAs(String prefix, String name) {
        String email = Screens.email(prefix);
        RuntimeEnvironment.getApplication().getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE).edit()
                .putString("id", prefix + System.nanoTime()).putString("name", name).putString("email", email)
                .putString("picture", "http://example.com/me.png").commit();
        return email;
    }

    private void chooseRole(int button, int role) {
        // The social button opens the role dialog; choosing a role must close it, which the last
        // assertion checks.
        click(activity, button);
        Dialog roles = ShadowDialog.getLatestDialog();
        assertTrue(roles.isShowing());
        roles.findViewById(role).performClick();
        assertTrue(!roles.isShowing());
    }

    /* social-login answered: the account is stored and, unpaid, the role's plan popup shows (0: the layout's own texts) */
    private void assertSignedIn(String email, String userType, String type, int premiumText) throws Exception {
        // An unset preference reads as "", so the wait ends once social-login has stored a token.
        TestBackend.await(() -> !preference.getString("access_token").isEmpty());
        assertEquals(email, preference.getString("email"));
        assertEquals(userType, preference.getString("user_type"));
        assertEquals(type, preference.getString("type"));
        // The latest dialog here is expected to be the role's plan popup, since an unpaid account
        // gets no profile redirect.
        Dialog plans = ShadowDialog.getLatestDialog();
        assertTrue(plans.isShowing());
        if (premiumText != 0) {
            assertEquals(activity.getString(premiumText), ((TextView) plans.findViewById(R.id.premiumText)).getText().toString());
        }
    }
}
