/*
 * Walks the lawyer's MenuLawyerScreen under Robolectric with TestBackend behind it: menu
 * navigation and location upload, the home pager and broadcast list with their purchase offer,
 * people contacted and notifications opening a citizen's profile, and the profile edit round trip.
 * RoleMenuSupport helpers log in a role, start activities, find views by text and tap list rows.
 * Tests that open the menu log in first, then check both the views and the server side through
 * TestBackend.get, post or userField. Screens load their data after setup, so checks on loaded
 * data poll with await.
 */
package com.raldatix.lawyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.citizen.fragment.ContactSupportFragment;
import com.raldatix.inappbilling.InAppBillingActivity;
import com.raldatix.lawyer.activity.CitizenProfileActivity;
import com.raldatix.lawyer.activity.EditProfileLawyerActivity;
import com.raldatix.lawyer.activity.MenuLawyerScreen;
import com.raldatix.lawyer.adapter.NotificationAdapterLawyer;
import com.raldatix.lawyer.adapter.PeopleContactedAdapter;
import com.raldatix.lawyer.Bean.ContactedBean;
import com.raldatix.lawyer.fragment.LawyerHomeFragment;
import com.raldatix.lawyer.fragment.LawyerVideoFragment;
import com.raldatix.lawyer.fragment.NotificationFragmentLawyer;
import com.raldatix.lawyer.fragment.PleopleContactFragment;
import com.raldatix.lawyer.fragment.ProfileHomeFragment;
import com.raldatix.helper.Constants;
import com.raldatix.preference.AppPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static com.raldatix.TestBackend.await;
import static com.raldatix.TestBackend.get;
import static com.raldatix.lawyer.RoleMenuSupport.clickInLatestDialog;
import static com.raldatix.lawyer.RoleMenuSupport.clickMenuItem;
import static com.raldatix.lawyer.RoleMenuSupport.find;
import static com.raldatix.lawyer.RoleMenuSupport.login;
import static com.raldatix.lawyer.RoleMenuSupport.reusedRowImage;
import static com.raldatix.lawyer.RoleMenuSupport.savedBroadcast;
import static com.raldatix.lawyer.RoleMenuSupport.shown;
import static com.raldatix.lawyer.RoleMenuSupport.start;
import static com.raldatix.lawyer.RoleMenuSupport.tapRow;
import static com.raldatix.lawyer.RoleMenuSupport.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lawyer's menu (MenuLawyerScreen), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LawyerScreensTest {

    /**
     * Used for system services, permission grants and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /* Each menu item opens its screen under its title; the header shows the name; the last fix is uploaded */
    @Test
    public void menuOpensEachScreenShowsNameAndUploadsLocation() throws Exception {
        // The token is kept to read the lawyer's latitude from the server later.
        String token = login("lawyer").getString("access_token");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.88);
        fix.setLongitude(-87.63);
        // The last GPS location is set before the menu starts, because the menu reads it during
        // start: 41.88 is already in preferences right after start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MenuLawyerScreen menu = start(MenuLawyerScreen.class);

        assertEquals("41.88", AppPreference.getInstance(app).getString("latitude"));
        // The upload finishes later, so the server value is polled.
        await(() -> "41.88".equals(RoleMenuSupport.userField(token, "latitude")));
        assertNotNull(find(menu.getWindow().getDecorView(), "Test User", TextView.class));
        assertEquals(LawyerHomeFragment.class, shown(menu).getClass());
        assertEquals("Home", title(menu));
        // Each pair is a menu label and the fragment it must show; Home is last, so the loop ends
        // on the screen it began on.
        Object[][] items = {{"People Contacted", PleopleContactFragment.class}, {"Broadcast Videos", LawyerVideoFragment.class},
                {"Notifications", NotificationFragmentLawyer.class}, {"Contact Support", ContactSupportFragment.class},
                {"Home", LawyerHomeFragment.class}};
        for (Object[] item : items) {
            clickMenuItem(menu, (String) item[0]);
            assertEquals(item[0], title(menu));
            assertEquals(item[1], shown(menu).getClass());
        }
        ((View) find(menu.getWindow().getDecorView(), "Test User", TextView.class).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Profile", title(menu));
        assertEquals(ProfileHomeFragment.class, shown(menu).getClass());
    }

    /* Another user's saved broadcast shows in the pager; without broadcast access a tap offers the purchase */
    @Test
    public void homePagerShowsSavedBroadcastAndOffersPurchase() throws Exception {
        login("lawyer");
        // The nanoTime suffix makes the name unique, so find locates this page among other saved
        // broadcasts on the shared backend.
        String name = "Lawyer Pager " + System.nanoTime();
        savedBroadcast(name);
        MenuLawyerScreen menu = start(MenuLawyerScreen.class);
        ViewPager pager = menu.findViewById(R.id.viewPager);
        // The adapter is set only once data has arrived; the pager is then laid out before its
        // pages are searched by text.
        await(() -> pager.getAdapter() != null);
        RoleMenuSupport.layout(pager);

        View page = RoleMenuSupport.pageOf(pager, find(pager, name, TextView.class));
        // The page's player view stays GONE; tapping the thumbnail brings up the dialog with the
        // purchase option.
        assertEquals(View.GONE, page.findViewById(R.id.videoplayer).getVisibility());
        page.findViewById(R.id.imageViewthumb).performClick();
        clickInLatestDialog(R.id.purchaseBroadcastTextView);
        ShadowActivity.IntentForResult purchase = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(InAppBillingActivity.class.getName(), purchase.intent.getComponent().getClassName());
        assertEquals("broadcast", purchase.intent.getStringExtra("INAPP"));
        assertEquals("Live_Broadcast", purchase.intent.getStringExtra("broadcast_live"));
        // The home pager's offer uses Live_Broadcast and request code 207, while the broadcast
        // list uses Broadcast_List and 208, so the two entry points can be told apart by the
        // result.
        assertEquals(207, purchase.requestCode);
    }

    /* The broadcast videos list shows who posted where; play without access offers the purchase */
    @Test
    public void broadcastVideosListRowsAndPlayWithoutAccess() throws Exception {
        login("lawyer");
        String place = "Lawyer List " + System.nanoTime();
        savedBroadcast(place);
        MenuLawyerScreen menu = start(MenuLawyerScreen.class);
        clickMenuItem(menu, "Broadcast Videos");
        RecyclerView list = menu.findViewById(R.id.myVideo_Recycler);
        // Wait for the list adapter, then lay the list out so row 0 exists as a view.
        await(() -> list.getAdapter() != null);
        RoleMenuSupport.layout(list);

        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(place, ((TextView) row.findViewById(R.id.location)).getText().toString());
        // sub_name is the poster's name after the fixed prefix Posted by -.
        assertEquals("Posted by -Test User", ((TextView) row.findViewById(R.id.sub_name)).getText().toString());
        // The download button is hidden on this row.
        assertEquals(View.GONE, row.findViewById(R.id.download_button).getVisibility());
        row.findViewById(R.id.play_button_broadcast).performClick();
        clickInLatestDialog(R.id.purchaseBroadcastTextView);
        ShadowActivity.IntentForResult purchase = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("Broadcast_List", purchase.intent.getStringExtra("broadcast_live"));
        assertEquals(208, purchase.requestCode);
    }

    /* A citizen who called shows; the row opens their profile, whose call and e-mail are recorded first */
    @Test
    public void peopleContactedOpenCitizenProfileThenDialAndMail() throws Exception {
        String lawyerId = login("lawyer").getString("id");
        JSONObject citizen = RoleMenuSupport.citizen();
        // As the citizen, a call contact with this lawyer is recorded on the backend, so the
        // lawyer's list should hold exactly one person.
        TestBackend.post("recently-contacted-lawyer", citizen.getString("access_token"), "id", lawyerId, "type", "call");
        MenuLawyerScreen menu = start(MenuLawyerScreen.class);
        clickMenuItem(menu, "People Contacted");
        RecyclerView list = menu.findViewById(R.id.recycler_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // the list made again (its fragment detached and attached, as a back stack does) shows the person once
        Fragment people = shown(menu);
        // The view is rebuilt and loaded again; the count must still be one, so a second load must
        // not append the same person twice.
        RoleMenuSupport.remakeView(menu, people);
        RecyclerView again = people.getView().findViewById(R.id.recycler_list);
        await(() -> again.getAdapter() != null);
        assertEquals(1, again.getAdapter().getItemCount());
        tapRow(again, 0);

        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(CitizenProfileActivity.class.getName(), open.getComponent().getClassName());
        // The row opens the profile by the citizen's id in user_id.
        assertEquals(citizen.getString("id"), open.getStringExtra("user_id"));
        CitizenProfileActivity profile = start(CitizenProfileActivity.class, open);
        assertEquals("Test User", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals(citizen.getString("email"), ((TextView) profile.findViewById(R.id.email)).getText().toString());

        // The dial intent is awaited instead of read at once; its number is the citizen's
        // 5551234567 with a plus in front.
        profile.findViewById(R.id.call_me).performClick();
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+5551234567"), dial.getData());
        profile.findViewById(R.id.email_me).performClick();
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // Mail goes through a chooser that wraps an ACTION_SEND addressed only to the citizen.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{citizen.getString("email")}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Read as the citizen: two notes, the later e-mail contact at index 0 and the call at
        // index 1, whose form_id is the lawyer's id.
        JSONArray notes = get("list-notification", citizen.getString("access_token")).getJSONArray("data");
        assertEquals(2, notes.length());
        assertTrue(notes.getJSONObject(0).getString("message").endsWith("contacted you by email."));
        assertTrue(notes.getJSONObject(1).getString("message").endsWith("contacted you by phone."));
        assertEquals(lawyerId, notes.getJSONObject(1).getString("form_id"));
    }

    /* The contact makes a contacted_request notification, whose row opens the citizen's profile */
    @Test
    public void notificationOfContactOpensCitizenProfile() throws Exception {
        String lawyerId = login("lawyer").getString("id");
        JSONObject citizen = RoleMenuSupport.citizen();
        // An e-mail contact this time, so the lawyer's notification says contacted you by email.
        TestBackend.post("recently-contacted-lawyer", citizen.getString("access_token"), "id", lawyerId, "type", "email");
        MenuLawyerScreen menu = start(MenuLawyerScreen.class);
        clickMenuItem(menu, "Notifications");
        RecyclerView list = menu.findViewById(R.id.recycler_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        RoleMenuSupport.layout(list);

        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Test User contacted you by email.", ((TextView) row.findViewById(R.id.description)).getText().toString());
        row.findViewById(R.id.notificationLinearLayout).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(CitizenProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(citizen.getString("id"), open.getStringExtra("user_id"));
        // The notification row passes both user_id and email to the profile screen.
        assertEquals(citizen.getString("email"), open.getStringExtra("email"));
    }

    /* My profile shows the server's data; edit (picture, state, city, zip) saves and result 202 reloads it */
    @Test
    public void profileShowsServerDataAndEditSavesAndReloads() throws Exception {
        JSONObject me = login("lawyer");
        String token = me.getString("access_token");
        MenuLawyerScreen menu = start(MenuLawyerScreen.class);
        // The log is cleared before the profile opens, so the later check only covers what the
        // profile load wrote.
        ShadowLog.clear();
        ((View) find(menu.getWindow().getDecorView(), "Test User", TextView.class).getParent()).performClick();
        // The title Esq. appears once the profile data has loaded from the server.
        await(() -> "Esq.".contentEquals(((TextView) menu.findViewById(R.id.tittle)).getText()));
        TestBackend.assertNotLogged(me.getString("email"));
        assertEquals("5551234567", ((TextView) menu.findViewById(R.id.phone)).getText().toString());
        menu.findViewById(R.id.editRelativeLayout).performClick();
        // Only peeked: the intent stays queued, and the menu's receiveResult below takes it with
        // getNextStartedActivity.
        Intent editIntent = shadowOf(menu).peekNextStartedActivity();
        assertEquals(EditProfileLawyerActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals("PROFILE", editIntent.getStringExtra("come_from_edit"));
        EditProfileLawyerActivity edit = start(EditProfileLawyerActivity.class, editIntent);
        // Wait for the dialog opened while the edit screen starts to close before tapping save.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        edit.findViewById(R.id.saveRelativeLayout).performClick();
        // Save checks the picture first and the state next, as the two toasts show.
        assertEquals("Please select an image.", ShadowToast.getTextOfLatestToast());
        // Granted up front so the picture button opens the picker without a permission request.
        shadowOf(app).grantPermissions(Constants.MEDIA_PERMISSION);
        edit.findViewById(R.id.openImageRelative).performClick();
        clickInLatestDialog(R.id.photoRelativeLayout);
        // A small temp file serves as the picked picture.
        File picture = File.createTempFile("face", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Two results are fed in the order the screen starts them: the picker's data URI, then the
        // crop result under CROP_IMAGE_EXTRA_RESULT_URI.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT_URI", Uri.fromFile(picture)));
        edit.findViewById(R.id.saveRelativeLayout).performClick();
        assertEquals("Please select a state.", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.et_state).performClick();
        pick("Texas");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // idleFor runs the main-looper tasks due in the next 300 ms before the city picker is
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        edit.findViewById(R.id.et_business_city).performClick();
        pick("Austin");
        ((TextView) edit.findViewById(R.id.et_zip)).setText("73301");
        edit.findViewById(R.id.saveRelativeLayout).performClick();
        // Saving shows a SUCCESS dialog; its OK button finishes the screen with result code 202.
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SUCCESS", TextView.class) != null);
        clickInLatestDialog(R.id.button_ok);
        assertTrue(edit.isFinishing());
        assertEquals(202, shadowOf(edit).getResultCode());

        // The edit intent peeked earlier is answered with 202, which makes the menu reload the
        // profile from the server.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), 202, new Intent());
        await(() -> "Austin".contentEquals(((TextView) menu.findViewById(R.id.city)).getText()));
        assertEquals("Texas", ((TextView) menu.findViewById(R.id.state)).getText().toString());
        // The saved picture is stored under an uploads/ path on the server.
        assertTrue(RoleMenuSupport.userField(token, "profile_picture").contains("uploads/"));
    }

    /* a list reuses a row's views for a later row: a row without a picture shows none of the earlier row's */
    @Test
    public void reusedRowsShowNoPictureOfTheRowBefore() throws Exception {
        String face = RoleMenuSupport.picture();
        // NotificationAdapterLawyer takes JSON rows and PeopleContactedAdapter takes
        // ContactedBean, yet both must fall back to R.mipmap.defult_user for the row without
        // profile_picture.
        assertEquals(R.mipmap.defult_user, reusedRowImage(new NotificationAdapterLawyer(app,
                Arrays.asList(new JSONObject().put("profile_picture", face), new JSONObject())), R.id.card_image));
        ContactedBean pictured = new ContactedBean();
        pictured.setProfile_picture(face);
        assertEquals(R.mipmap.defult_user, reusedRowImage(new PeopleContactedAdapter(app,
                Arrays.asList(pictured, new ContactedBean())), R.id.imageView_user));
    }

    /* taps the row with this text in the state/city picker */
    private static void pick(String name) {
        ListView listView = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse, only to read its label; the match is
            // clicked with its position as both position and id.
            View row = listView.getAdapter().getView(i, null, listView);
            if (name.contentEquals(((TextView) row).getText())) {
                listView.performItemClick(row, i, i);
                // Idling runs what the item click posted before the test goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No row with that text fails with the value that was looked for.
        throw new AssertionError("no " + name + " to pick");
    }
}
