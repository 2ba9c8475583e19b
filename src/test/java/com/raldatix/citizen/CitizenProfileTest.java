/*
 * Runs the citizen's profile screens in Robolectric against a live test backend, with accounts
 * made and logged in through the CitizenSupport helpers. The first test seeds a profile over the
 * API, opens it from the side menu's header, edits it in EditProfileCitizenActivity and hands that
 * activity's 202 result back to the menu, which reloads the profile. The second test saves an
 * incomplete edit form repeatedly and reads the toast each time, to pin the order in which the
 * form is checked. Each step that starts a request is followed by settle or TestBackend.await,
 * because answers arrive on other threads.
 */
package com.raldatix.citizen;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.citizen.activity.EditProfileCitizenActivity;
import com.raldatix.citizen.activity.MenuScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.raldatix.citizen.CitizenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The citizen's profile from the server, edited (ethnicity "Other", state, city, photo), reloaded on 202. */
@RunWith(RobolectricTestRunner.class)
public class CitizenProfileTest {

    @Test
    public void profileShowsTheServersDataAndEditingSavesAndReloadsIt() throws Exception {
        // login makes a fresh citizen on each run, so the profile values asserted below come only
        // from this test's update-profile call.
        JSONObject me = login();
        String token = me.getString("access_token");
        // The expectations below show how these stored codes display: ethnicity 2 as "Black or
        // African American", state 3 as "New York" and city 6 as "New York City".
        TestBackend.post("update-profile", token, "firstname", "rita", "ethnicity", "2", "state", "3", "city", "6",
                "zipcode", "10007", "gender", "Female", "phone", "5551234567");
        MenuScreen menu = openMenu();
        // The log is cleared just before the profile opens, so the email check below covers only
        // what this screen logs.
        ShadowLog.clear();
        click(resideMenu(menu).reside_headder);
        settle();
        View profile = shown(menu).getView();
        // The profile shows the first name as posted ("rita"), while the side menu's name below is
        // expected capitalised ("Rita").
        assertEquals("rita User", text(profile, R.id.name));
        TestBackend.assertNotLogged(me.getString("email"));
        assertEquals("Black or African American", text(profile, R.id.ehtencity));
        assertEquals("New York City", text(profile, R.id.city));
        assertEquals("New York", text(profile, R.id.state));
        assertEquals("10007", text(profile, R.id.zip));
        assertEquals("Rita User", resideMenu(menu).tv_user_name.getText().toString());

        click(profile.findViewById(R.id.editRelativeLayout));
        // The edit screen is started for a result, so the menu can reload once the edit screen
        // answers.
        ShadowActivity.IntentForResult edit = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("PROFILE", edit.intent.getStringExtra("come_from_edit"));
        // Robolectric does not start the requested activity by itself, so the test builds it from
        // the very intent the menu sent.
        EditProfileCitizenActivity activity = Robolectric.buildActivity(EditProfileCitizenActivity.class, edit.intent).setup().get();
        EditText ethnicity = activity.findViewById(R.id.et_ethnicity);
        // The form fills in from the server, so the test waits for that before choosing values;
        // otherwise its picks could be overwritten by the late load.
        TestBackend.await(() -> "Black or African American".contentEquals(ethnicity.getText()));
        settle();
        click(ethnicity);
        // Row 5 of the ETHNICITY dialog is "Other", which unhides a free-text field that the next
        // line fills.
        assertEquals("Other", pick("ETHNICITY", 5));
        ((EditText) activity.findViewById(R.id.et_other_ethnicity)).setText("Mixed");
        click(activity.findViewById(R.id.et_state));
        assertEquals("Texas", pick("STATE", 3));
        // Choosing a state starts a request, and settle lets it finish so the CITY dialog lists
        // Texas's cities, where row 2 is "Austin".
        settle();
        click(activity.findViewById(R.id.et_business_city));
        assertEquals("Austin", pick("CITY", 2));
        ((EditText) activity.findViewById(R.id.et_zip)).setText("78701");
        givePhoto(activity, activity.findViewById(R.id.openImageRelative));

        click(activity.findViewById(R.id.saveRelativeLayout));
        // Saving posts to the server; the test waits until the answer's dialog, with its OK
        // button, is on screen.
        TestBackend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your profile has been updated successfully!", text(done.getWindow().getDecorView(), R.id.tv_messages));
        click(done.findViewById(R.id.button_ok));
        // Pressing OK ends the edit screen with result code 202, the code the menu reacts to.
        assertEquals(202, shadowOf(activity).getResultCode());

        // Robolectric does not pass results between activities built on their own, so the edit
        // screen's result is delivered to the menu with the original request intent.
        shadowOf(menu).receiveResult(edit.intent, 202, shadowOf(activity).getResultIntent());
        // The reload is asynchronous, so the test waits for the new ethnicity; the free text
        // "Mixed" is shown instead of the word "Other".
        TestBackend.await(() -> "Mixed".equals(text(profile, R.id.ehtencity)));
        assertEquals("Austin", text(profile, R.id.city));
        assertEquals("Texas", text(profile, R.id.state));
        assertEquals("78701", text(profile, R.id.zip));
    }

    /* "Other" needs its text before anything else; then the photo; then the phone; state before city and zip */
    @Test
    public void editProfileChecksInItsOrder() throws Exception {
        login();
        // The plain intent carries no come_from_edit extra, unlike the one the profile sends.
        EditProfileCitizenActivity activity = Robolectric.buildActivity(EditProfileCitizenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileCitizenActivity.class)).setup().get();
        settle();
        View save = activity.findViewById(R.id.saveRelativeLayout);
        click(activity.findViewById(R.id.et_ethnicity));
        // Picking "Other" without its text makes the first save fail on that field.
        pick("ETHNICITY", 5);
        click(save);
        assertEquals(activity.getString(R.string.please_enter_ethnicity), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_other_ethnicity)).setText("Mixed");
        click(save);
        assertEquals(activity.getString(R.string.please_select_image), ShadowToast.getTextOfLatestToast());
        givePhoto(activity, activity.findViewById(R.id.openImageRelative));
        ((EditText) activity.findViewById(R.id.et_phone)).setText("55512");
        click(save);
        assertEquals(activity.getString(R.string.Please_enter_valid_number), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_phone)).setText("5551234567");
        click(save);
        assertEquals(activity.getString(R.string.select_state), ShadowToast.getTextOfLatestToast());
        // Every save here was refused, so the screen is still open.
        assertFalse(activity.isFinishing());
    }
}
