/*
 * Drives the registration and e-mail verification screens under Robolectric, with TestBackend
 * started before each test and used as the source of mailed codes through lastCode. Tests build an
 * activity, then fill fields and click through the Screens helpers. They then check the toast, the
 * next started intent, or the AppPreference values the screens wrote. signUp and
 * verificationScreen let the verification tests skip the register form: they post signup straight
 * to the backend and open EmailVerificationActivity with the email extra. Addresses come from
 * Screens.email, so each test works on its own address.
 */
package com.raldatix.comman;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.comman.activity.EmailVerificationActivity;
import com.raldatix.comman.activity.RegisterAsActivity;
import com.raldatix.comman.activity.SuccessActivity;
import com.raldatix.lawyer.activity.MenuLawyerScreen;
import com.raldatix.preference.AppPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import static com.raldatix.comman.Screens.awaitToast;
import static com.raldatix.comman.Screens.click;
import static com.raldatix.comman.Screens.next;
import static com.raldatix.comman.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Register (role, checks), verify the e-mail with the mailed code, continue. */
@RunWith(RobolectricTestRunner.class)
public class RegisterVerifyTest {

    /**
     * Singleton the screens write into; tests read it after a flow to check what was stored, such
     * as type_login, is_email, payment_status and access_token.
     */
    private AppPreference preference;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registerAsLawyerChecksTitleThenOpensVerificationWithTheEmail() throws Exception {
        RegisterAsActivity activity = Robolectric.buildActivity(RegisterAsActivity.class).setup().get();
        View title = activity.findViewById(R.id.tittleRelativeLayout);
        // The title row is hidden for the role selected at start, and picking segment 1 shows it,
        // so the role switch is what drives it.
        assertEquals(View.GONE, title.getVisibility());
        ((SegmentedButtonGroup) activity.findViewById(R.id.segmentedButtonGroup)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, title.getVisibility());

        String email = Screens.email("reg");
        // An empty mobile makes fillForm type its default valid number, so every common field is
        // valid and the missing title is the only reason the submit below fails.
        fillForm(activity, email, "");
        type(activity, R.id.aboutEditText, "Traffic law");
        click(activity, R.id.register_button);
        assertEquals(activity.getString(R.string.please_enter_tittle), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.tittleEditText, "Esq.");
        click(activity, R.id.register_button);
        // next waits for the started intent, so the signup call has finished before the email
        // extra and type_login are checked.
        Intent verify = next(activity, EmailVerificationActivity.class);
        assertEquals(email, verify.getStringExtra("email"));
        assertEquals("lawyer", preference.getString("type_login"));
        // Verifying through the backend with the last mailed code shows the account was created
        // with user_type lawyer, whatever the screen stored locally.
        JSONObject verified = TestBackend.post("verify-account", null, "email", email, "otp", TestBackend.lastCode(email));
        assertEquals("lawyer", verified.getJSONObject("data").getString("user_type"));
    }

    @Test
    public void verifyRefusesAWrongCodeThenContinuesToThePlanPopup() throws Exception {
        String email = signUp("lawyer");
        EmailVerificationActivity activity = verificationScreen(email);
        assertEquals(email, ((TextView) activity.findViewById(R.id.emailTextView)).getText().toString());

        // A made-up code is refused with the server's own message, which awaitToast polls for
        // because it arrives after the click returns.
        type(activity, R.id.verificationEditText, "12345678");
        click(activity, R.id.submitRelativeLayout);
        awaitToast("The verification code is invalid.");

        type(activity, R.id.verificationEditText, TestBackend.lastCode(email));
        click(activity, R.id.submitRelativeLayout);
        Intent success = next(activity, SuccessActivity.class);
        // Clears Robolectric's captured log so that only lines written from SuccessActivity onward
        // are there when the access token is checked against the log.
        ShadowLog.clear();
        SuccessActivity successActivity = Robolectric.buildActivity(SuccessActivity.class, success).setup().get();
        click(successActivity, R.id.continueRelativeLayout);

        // After Continue, a lawyer with payment_status false gets the plan dialog with the
        // lawyer's premium text instead of a new screen.
        Dialog plans = ShadowDialog.getLatestDialog();
        assertTrue(plans.isShowing());
        assertEquals(successActivity.getString(R.string.lawyer_premium_dialog),
                ((TextView) plans.findViewById(R.id.premiumText)).getText().toString());
        assertEquals("true", preference.getString("is_email"));
        assertEquals("false", preference.getString("payment_status"));
        assertFalse(preference.getString("access_token").isEmpty());
        TestBackend.assertNotLogged(preference.getString("access_token"));
    }

    /* The checks run in the order written, and title/about are asked only of lawyers and bail bondsmen. */
    @Test
    public void registerChecksFollowTheirOrderAndTheRole() throws Exception {
        RegisterAsActivity activity = Robolectric.buildActivity(RegisterAsActivity.class).setup().get();
        click(activity, R.id.register_button);
        // With nothing typed at all, first name is the first check to fail.
        assertEquals(activity.getString(R.string.please_enter_first_name), ShadowToast.getTextOfLatestToast());
        // A five-digit mobile and an address with no @: the mobile message wins, so the mobile
        // check runs before the e-mail check.
        fillForm(activity, "no-at-sign", "12345");
        click(activity, R.id.register_button);
        assertEquals(activity.getString(R.string.Please_enter_valid_number), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.mobileEditText, "5551234567");
        click(activity, R.id.register_button);
        assertEquals(activity.getString(R.string.enter_valid_email_id), ShadowToast.getTextOfLatestToast());
        // A valid address and a five-character password: the length message comes first, while
        // confirm still holds secret1.
        type(activity, R.id.emailEditText, "a@example.com");
        type(activity, R.id.passwordEditText, "12345");
        click(activity, R.id.register_button);
        assertEquals(activity.getString(R.string.pass_length), ShadowToast.getTextOfLatestToast());
        // secret2 passes the length check but differs from confirm's secret1, giving the mismatch
        // message.
        type(activity, R.id.passwordEditText, "secret2");
        click(activity, R.id.register_button);
        assertEquals(activity.getString(R.string.pass_did_not_match), ShadowToast.getTextOfLatestToast());

        SegmentedButtonGroup roles = activity.findViewById(R.id.segmentedButtonGroup);
        // Segment 2 asks for about as well as title; with the mismatch still present, the about
        // message shows, so role checks run before the password match.
        roles.getChildAt(2).performClick();
        type(activity, R.id.tittleEditText, "Bonds");
        click(activity, R.id.register_button);
        assertEquals(activity.getString(R.string.please_enter_about), ShadowToast.getTextOfLatestToast());
        // Back on segment 0 the about row is hidden and its check is skipped, so the mismatch is
        // reported again.
        roles.getChildAt(0).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.aboutRelativeLayout).getVisibility());
        click(activity, R.id.register_button);
        assertEquals(activity.getString(R.string.pass_did_not_match), ShadowToast.getTextOfLatestToast());
    }

    /* Resend mails a new code and the old one no longer verifies. */
    @Test
    public void resendReplacesTheCode() throws Exception {
        String email = signUp("citizen");
        // Kept from before the resend so the replaced code can be retried afterwards.
        String first = TestBackend.lastCode(email);
        EmailVerificationActivity activity = verificationScreen(email);
        click(activity, R.id.resendTextView);
        awaitToast("A new verification code has been sent to your email.");
        assertNotEquals(first, TestBackend.lastCode(email));

        // The earlier code is now refused, as a wrong code would be.
        type(activity, R.id.verificationEditText, first);
        click(activity, R.id.submitRelativeLayout);
        awaitToast("The verification code is invalid.");
    }

    /* Continue stores the answer's subscription_type: a premium lawyer gets broadcast access and the menu. */
    @Test
    public void continueGivesAPremiumLawyerBroadcastAccess() throws Exception {
        String email = Screens.email("prem");
        // The account is made premium and given a business name on the backend before login, so
        // the login answer carries those values.
        String token = TestBackend.account("lawyer", email).getString("access_token");
        TestBackend.post("subscription-status", token, "subscription_type", "premium", "purchase_token", "p1");
        TestBackend.post("update-profile", token, "business_name", "Law Office");
        JSONObject answer = TestBackend.post("login", null, "email", email, "password", "secret1");

        // The login answer is passed as ITEM_EXTRA, the extra SuccessActivity reads its user data
        // from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuccessActivity.class)
                .putExtra("ITEM_EXTRA", answer.toString());
        SuccessActivity activity = Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
        click(activity, R.id.continueRelativeLayout);
        next(activity, MenuLawyerScreen.class);
        // The answer says broadcast_status false, yet true is stored: Continue sets broadcast
        // access from subscription_type premium instead of copying the field.
        assertEquals("false", answer.getJSONObject("data").getString("broadcast_status"));
        assertEquals("true", preference.getString("broadcast_status"));
        assertEquals("premium", preference.getString("subscription_type"));
    }

    /**
     * Fills every field common to all roles with valid values; an empty mobile means the default
     * 5551234567, and any other value is typed as given so a test can plant a bad number.
     */
    private static void fillForm(RegisterAsActivity activity, String email, String mobile) {
        type(activity, R.id.firstNameEditText, "Ada");
        type(activity, R.id.lastNameEditText, "Lovelace");
        type(activity, R.id.mobileEditText, mobile.isEmpty() ? "5551234567" : mobile);
        type(activity, R.id.emailEditText, email);
        type(activity, R.id.passwordEditText, "secret1");
        type(activity, R.id.confirmPasswordEditTextView, "secret1");
    }

    /**
     * Creates the account straight on the backend, skipping the register screen; title and about
     * are sent for every role, and the address is returned for lastCode and verificationScreen.
     */
    private static String signUp(String userType) throws Exception {
        String email = Screens.email("ver");
        TestBackend.post("signup", null, "user_type", userType, "firstname", "Ada", "lastname", "Lovelace",
                "phone", "5551234567", "email", email, "password", "secret1", "password_confirmation", "secret1",
                "title", "Esq.", "about", "Traffic law");
        return email;
    }

    /**
     * Opens the verification screen with the address in the email extra that it shows and submits
     * with the code.
     */
    private static EmailVerificationActivity verificationScreen(String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailVerificationActivity.class).putExtra("email", email);
        return Robolectric.buildActivity(EmailVerificationActivity.class, intent).setup().get();
    }
}
