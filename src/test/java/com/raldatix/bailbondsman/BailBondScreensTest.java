package com.raldatix.bailbondsman;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.bailbondsman.activity.CitizenProfileActivityBailBond;
import com.raldatix.bailbondsman.activity.EditProfileBailBondActivity;
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.bailbondsman.fragment.BailBondHomeFragment;
import com.raldatix.bailbondsman.fragment.BailBondVideoFragment;
import com.raldatix.bailbondsman.fragment.NotificationFragmentBailBond;
import com.raldatix.bailbondsman.fragment.PleopleContactBailBondFragment;
import com.raldatix.bailbondsman.fragment.ProfileHomeBailBondFragment;
import com.raldatix.comman.activity.LoginActivity;
import com.raldatix.inappbilling.InAppBillingActivity;
import com.raldatix.lawyer.RoleMenuSupport;
import com.raldatix.preference.AppPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import static com.raldatix.TestBackend.await;
import static com.raldatix.lawyer.RoleMenuSupport.clickInLatestDialog;
import static com.raldatix.lawyer.RoleMenuSupport.clickMenuItem;
import static com.raldatix.lawyer.RoleMenuSupport.find;
import static com.raldatix.lawyer.RoleMenuSupport.login;
import static com.raldatix.lawyer.RoleMenuSupport.savedBroadcast;
import static com.raldatix.lawyer.RoleMenuSupport.shown;
import static com.raldatix.lawyer.RoleMenuSupport.start;
import static com.raldatix.lawyer.RoleMenuSupport.tapRow;
import static com.raldatix.lawyer.RoleMenuSupport.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bail bondsman's menu (MenuBailBondScreen), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BailBondScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getInstance returns the same object the app's screens get for this application, so values
     * set here are the ones the screens read.
     */
    private final AppPreference preference = AppPreference.getInstance(app);

    /* Each menu item opens the bail bondsman's screen; a stored location is uploaded */
    @Test
    public void menuOpensEachScreenAndUploadsStoredLocation() throws Exception {
        String token = login("bail bondsman").getString("access_token");
        // Stored before the menu starts, so the upload at start has a location to send; the server
        // check below proves it was sent.
        preference.setString("latitude", "29.76");
        preference.setString("longitude", "-95.37");
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);

        // Waits until the server's user record holds the latitude, which only the upload could
        // have put there.
        await(() -> "29.76".equals(RoleMenuSupport.userField(token, "latitude")));
        assertEquals(BailBondHomeFragment.class, shown(menu).getClass());
        // Pairs of menu title and the fragment it must show; Home comes last, so the loop ends
        // back on the home screen.
        Object[][] items = {{"People Contacted", PleopleContactBailBondFragment.class}, {"Broadcast Videos", BailBondVideoFragment.class},
                {"Notifications", NotificationFragmentBailBond.class}, {"Home", BailBondHomeFragment.class}};
        for (Object[] item : items) {
            clickMenuItem(menu, (String) item[0]);
            // The screen title must equal the menu item's text.
            assertEquals(item[0], title(menu));
            assertEquals(item[1], shown(menu).getClass());
        }
        ((View) find(menu.getWindow().getDecorView(), "Test User", TextView.class).getParent()).performClick();
        // Idles the looper, so the click's fragment change has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProfileHomeBailBondFragment.class, shown(menu).getClass());
    }

    /* With broadcast access the home pager plays the saved broadcast in place and counts the view */
    @Test
    public void homePagerPlaysInPlaceWithBroadcastAccess() throws Exception {
        String token = login("bail bondsman").getString("access_token");
        // Grants broadcast access; the value must be exactly "true".
        preference.setString("broadcast_status", "true");
        // A unique name lets find pick this test's broadcast out of the others the server holds.
        String name = "Bail Pager " + System.nanoTime();
        String id = savedBroadcast(name);
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);
        ViewPager pager = menu.findViewById(R.id.viewPager);
        // Waits for the list answer to install the pager adapter.
        await(() -> pager.getAdapter() != null);
        // Lays the pager out, so its pages exist as views before they are searched.
        RoleMenuSupport.layout(pager);

        View page = RoleMenuSupport.pageOf(pager, find(pager, name, TextView.class));
        JZVideoPlayerStandard player = page.findViewById(R.id.videoplayer);
        // With access, the page shows the player and hides the thumbnail.
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.imageViewthumb).getVisibility());
        // The player's URL is built from the id the server gave the saved broadcast.
        assertEquals("http://127.0.0.1:8089/uploads/video_" + id + ".mp4", String.valueOf(player.getCurrentUrl()));
        // Playing in place must also report the view, as the server's view_status for this user
        // shows.
        await(() -> viewedByMe(token, name));
    }

    /* With broadcast access a row of the broadcast videos plays full screen and counts the view */
    @Test
    public void broadcastVideoPlaysFullScreenWithAccess() throws Exception {
        String token = login("bail bondsman").getString("access_token");
        preference.setString("broadcast_status", "true");
        String name = "Bail List " + System.nanoTime();
        String id = savedBroadcast(name);
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);
        clickMenuItem(menu, "Broadcast Videos");
        RecyclerView list = menu.findViewById(R.id.myVideo_Recycler);
        await(() -> list.getAdapter() != null);
        RoleMenuSupport.layout(list);

        // Row 0 must be this test's broadcast, whose name the row shows in its location view.
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(name, ((TextView) row.findViewById(R.id.location)).getText().toString());
        row.findViewById(R.id.play_button_broadcast).performClick();
        // Searches the content view for a player in full-screen mode; null means playback did not
        // start full screen.
        JZVideoPlayer playing = fullScreenPlayer(menu.findViewById(android.R.id.content));
        assertNotNull(playing);
        assertEquals("http://127.0.0.1:8089/uploads/video_" + id + ".mp4", String.valueOf(playing.getCurrentUrl()));
        await(() -> viewedByMe(token, name));
    }

    /* The people-contacted row and the notification row open the citizen's profile; call dials, e-mail addresses them */
    @Test
    public void contactRowsOpenCitizenProfileWhichDialsAndMails() throws Exception {
        String bailId = login("bail bondsman").getString("id");
        JSONObject citizen = RoleMenuSupport.citizen();
        // A citizen records a call to this bail bondsman, which is expected to give one contacted
        // row and one notification.
        TestBackend.post("recently-contacted-lawyer", citizen.getString("access_token"), "id", bailId, "type", "call");
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);
        clickMenuItem(menu, "People Contacted");
        RecyclerView people = menu.findViewById(R.id.recycler_list);
        // Waits for exactly that one row, so an empty or stale list does not pass.
        await(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        tapRow(people, 0);
        // getNextStartedActivity consumes the intent, so the later checks see only newer starts.
        Intent fromPeople = shadowOf(menu).getNextStartedActivity();
        assertEquals(CitizenProfileActivityBailBond.class.getName(), fromPeople.getComponent().getClassName());

        clickMenuItem(menu, "Notifications");
        RecyclerView notes = menu.findViewById(R.id.recycler_list);
        await(() -> notes.getAdapter() != null && notes.getAdapter().getItemCount() == 1);
        RoleMenuSupport.layout(notes);
        notes.getLayoutManager().findViewByPosition(0).findViewById(R.id.notificationLinearLayout).performClick();
        Intent fromNote = shadowOf(menu).getNextStartedActivity();
        assertEquals(CitizenProfileActivityBailBond.class.getName(), fromNote.getComponent().getClassName());
        // The notification's intent carries the citizen's id as user_id.
        assertEquals(citizen.getString("id"), fromNote.getStringExtra("user_id"));

        CitizenProfileActivityBailBond profile = start(CitizenProfileActivityBailBond.class, fromPeople);
        assertEquals("Test User", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("5551234567", ((TextView) profile.findViewById(R.id.phone)).getText().toString());
        profile.findViewById(R.id.call_me).performClick();
        // Waits in case the click posts its start through the looper.
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial number is the stored phone with a "+" put in front.
        assertEquals(Uri.parse("tel:+5551234567"), dial.getData());
        profile.findViewById(R.id.email_me).performClick();
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // E-mail goes through a chooser, so the mail intent is the one wrapped in EXTRA_INTENT.
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{citizen.getString("email")}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        JSONObject note = TestBackend.get("list-notification", citizen.getString("access_token")).getJSONArray("data").getJSONObject(0);
        // The server's notification to the citizen names the bail bondsman in form_id.
        assertEquals(bailId, note.getString("form_id"));
    }

    /* My profile shows the server's data; edit checks in order: picture, name, phone, title, state, then city needs a state */
    @Test
    public void profileShowsServerDataAndEditChecksInOrder() throws Exception {
        JSONObject me = login("bail bondsman");
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);
        ((View) find(menu.getWindow().getDecorView(), "Test User", TextView.class).getParent()).performClick();
        // The profile has loaded once the about text shows "Helps", the value given at signup.
        await(() -> "Helps".contentEquals(((TextView) menu.findViewById(R.id.about)).getText()));
        assertEquals(me.getString("email"), ((TextView) menu.findViewById(R.id.email)).getText().toString());
        menu.findViewById(R.id.editRelativeLayout).performClick();
        Intent editIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(EditProfileBailBondActivity.class.getName(), editIntent.getComponent().getClassName());
        EditProfileBailBondActivity edit = start(EditProfileBailBondActivity.class, editIntent);

        // With no stored profile picture, the first check fails before any field is read.
        assertEquals("Please select an image.", save(edit));
        preference.setString("profile_picture", "http://127.0.0.1:8089/uploads/placeholder.png");
        // The edit screen is restarted, so it reads the picture URL just stored.
        edit = start(EditProfileBailBondActivity.class, editIntent);
        ((TextView) edit.findViewById(R.id.etfirstname)).setText(" ");
        // A space alone counts as no first name.
        assertEquals("Please enter your first name.", save(edit));
        ((TextView) edit.findViewById(R.id.etfirstname)).setText("Bea");
        ((TextView) edit.findViewById(R.id.et_phone)).setText("555123");
        // Six digits fall short of the ten-digit minimum.
        assertEquals("Please enter a valid mobile number of at least 10 digits.", save(edit));
        ((TextView) edit.findViewById(R.id.et_phone)).setText("5551234567");
        ((TextView) edit.findViewById(R.id.tittle_name)).setText("");
        assertEquals("Please enter your title.", save(edit));
        ((TextView) edit.findViewById(R.id.tittle_name)).setText("Agent");
        // With every field before it valid, the missing state is the next failure.
        assertEquals("Please select a state.", save(edit));
        edit.findViewById(R.id.et_business_city).performClick();
        // Tapping the city field with no state chosen shows this toast.
        assertEquals("Please select state first.", ShadowToast.getTextOfLatestToast());
    }

    /* Unpaid, watch live offers broadcast access and starts the purchase */
    @Test
    public void watchLiveOffersBroadcastAccessPurchase() throws Exception {
        login("bail bondsman");
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);
        clickMenuItem(menu, "Watch Live Streams");
        // Unpaid, the item leaves the home fragment shown and opens the purchase popup.
        assertEquals(BailBondHomeFragment.class, shown(menu).getClass());
        clickInLatestDialog(R.id.purchaseBroadcastTextView);
        // The purchase is started for a result, with request code 209 and the item named in its
        // extras.
        ShadowActivity.IntentForResult purchase = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(InAppBillingActivity.class.getName(), purchase.intent.getComponent().getClassName());
        assertEquals("broadcast", purchase.intent.getStringExtra("INAPP"));
        assertEquals("itemwatchlive", purchase.intent.getStringExtra("broadcast_live"));
        assertEquals(209, purchase.requestCode);
    }

    /* Log out asks first (Cancel keeps the session); OK logs out on the server, clears the prefs, opens Login */
    @Test
    public void logoutAsksThenEndsTheSession() throws Exception {
        String token = login("bail bondsman").getString("access_token");
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);
        clickMenuItem(menu, "Logout");
        // Cancel must start nothing and must leave the token stored.
        clickInLatestDialog(R.id.button_cancel);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(token, preference.getString("access_token"));

        clickMenuItem(menu, "Logout");
        clickInLatestDialog(R.id.button_ok);
        // Logout waits for the server's answer before opening Login.
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        // Logout empties the preferences, so the token reads as "".
        assertEquals("", preference.getString("access_token"));
        // The server refuses the old token after logout.
        assertEquals("false", TestBackend.get("get-user", token).getString("success"));
    }

    /* A contacted_request push opens the citizen's profile and clears its notification */
    @Test
    public void contactPushOpensCitizenProfile() throws Exception {
        login("bail bondsman");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 7 is posted, so the push's notification_id "7" has one to clear.
        manager.notify(7, new NotificationCompat.Builder(app).setSmallIcon(R.mipmap.home).setContentTitle("Contact").build());
        Intent push = new Intent(app, MenuBailBondScreen.class).putExtra("NAVIGATE_SCREEN", "contacted_request")
                .putExtra("notification_id", "7").putExtra("user_id", "12").putExtra("first_name", "Cid")
                .putExtra("last_name", "Doe").putExtra("phone", "5550001111").putExtra("email", "cid@example.com")
                .putExtra("cityName", "Austin").putExtra("stateName", "Texas").putExtra("profile_image", "");
        // The push arrives as the menu's starting intent.
        MenuBailBondScreen menu = start(MenuBailBondScreen.class, push);

        // The menu read notification_id and cancelled that notification.
        assertEquals(0, shadowOf(manager).size());
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(CitizenProfileActivityBailBond.class.getName(), open.getComponent().getClassName());
        CitizenProfileActivityBailBond profile = start(CitizenProfileActivityBailBond.class, open);
        // The name and place shown come from the push's extras.
        assertEquals("Cid Doe", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("Austin", ((TextView) profile.findViewById(R.id.city)).getText().toString());
        assertEquals("Texas", ((TextView) profile.findViewById(R.id.state)).getText().toString());
    }

    /**
     * Depth-first search of the view tree for a JZVideoPlayer in full-screen mode; returns null if
     * there is none.
     */
    private static JZVideoPlayer fullScreenPlayer(View root) {
        if (root instanceof JZVideoPlayer && ((JZVideoPlayer) root).currentScreen == JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
            return (JZVideoPlayer) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            JZVideoPlayer found = fullScreenPlayer(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks save and returns the latest toast; if this click showed none, that is an earlier
     * toast, or null if none has been shown.
     */
    private static String save(EditProfileBailBondActivity edit) {
        edit.findViewById(R.id.saveRelativeLayout).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /* the saved broadcast of this name has been viewed by the caller, as the server counts it */
    private static boolean viewedByMe(String token, String name) {
        // Reads only the first entry of the filtered list; any exception, such as one from an
        // empty data array, gives false, so await keeps polling.
        try {
            return TestBackend.get("list-my-video?video_type=broadcast&name=" + Uri.encode(name), token)
                    .getJSONArray("data").getJSONObject(0).getString("view_status").equals("true");
        } catch (Exception e) {
            return false;
        }
    }
}
