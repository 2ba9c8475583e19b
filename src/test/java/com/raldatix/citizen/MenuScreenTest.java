/*
 * Runs the citizen's MenuScreen in Robolectric against a live test backend, through the
 * CitizenSupport helpers for login, clicks and waits. The tests open each side-menu item by its
 * index constant and check the fragment shown, the toolbar title and which toolbar icons are
 * visible; they also seed data over the API (a lawyer's unique last name, contact records, ended
 * and live broadcasts, ratings) and read it back from the lists. One test grants the location
 * permission and checks that the last known fix is stored and sent to the server. Another binds
 * adapters directly to two rows through one holder, to check that a reused row drops the first
 * row's picture or stars. The last one makes a list fragment's view again and checks that it fills
 * once more.
 */
package com.raldatix.citizen;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.citizen.activity.MenuScreen;
import com.raldatix.citizen.adapter.BroadcastAdapter;
import com.raldatix.citizen.adapter.HomeAdapter;
import com.raldatix.citizen.adapter.LawyersDirectoryAdapter;
import com.raldatix.citizen.adapter.NotificationAdapterCitizen;
import com.raldatix.citizen.adapter.RecentlyContactLawyerAdapter;
import com.raldatix.citizen.adapter.WatchLiveAdapter;
import com.raldatix.citizen.fragment.CitizenListFragment;
import com.raldatix.citizen.fragment.CitizenProfileFragment;
import com.raldatix.citizen.fragment.ContactSupportFragment;
import com.raldatix.citizen.fragment.HomeFragment;
import com.raldatix.citizen.fragment.TopRatedPoliceFragment;
import com.raldatix.citizen.fragment.ViewMyRecordingFragment;
import com.raldatix.citizen.fragment.WatchLiveStreamsFragment;
import com.raldatix.helper.Constants;
import com.raldatix.lawyer.RoleMenuSupport;
import com.raldatix.preference.AppPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.raldatix.TestBackend.get;
import static com.raldatix.lawyer.RoleMenuSupport.reusedRowImage;
import static com.raldatix.citizen.CitizenSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The citizen's menu, its plain lists and contact support; what the lists show when reused. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

    @Test
    public void menuOpensEachScreenShowsTheNameAndUploadsTheLocation() throws Exception {
        // Only the token is needed here, to read the user back from the server once the location
        // has been uploaded.
        String token = login().getString("access_token");
        Application app = RuntimeEnvironment.getApplication();
        // A known GPS fix is put in place before the menu opens, so the menu reads it as the last
        // known location once the permission is granted.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8837);
        fix.setLongitude(-87.6321);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MenuScreen menu = openMenu();
        // Opening the menu asks for the location permission, and the request code and permission
        // list are taken from that request.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertArrayEquals(Constants.LOCATION_PERMISSION, request.requestedPermissions);
        // Until the permission is granted nothing is stored, so the saved latitude is still the
        // empty string.
        assertEquals("", AppPreference.getInstance(app).getString("latitude"));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so this
        // reports every requested permission as granted.
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // The latitude is kept as the string "41.8837", and the next line waits until the server's
        // get-user data holds the same value.
        assertEquals("41.8837", AppPreference.getInstance(app).getString("latitude"));
        TestBackend.await(() -> "41.8837".equals(get("get-user", token).optJSONObject("data").optString("latitude")));
        assertEquals("Test User", resideMenu(menu).tv_user_name.getText().toString());

        // Indexed like the menu constants HOME to CONTACT_US; four items (directory, recent
        // lawyers, notifications, broadcasts) share CitizenListFragment, so the titles array is
        // what tells them apart.
        Class<?>[] screens = {HomeFragment.class, TopRatedPoliceFragment.class, ViewMyRecordingFragment.class,
                WatchLiveStreamsFragment.class, CitizenListFragment.class, CitizenListFragment.class, CitizenListFragment.class,
                CitizenListFragment.class, ContactSupportFragment.class};
        int[] titles = {R.string.home, R.string.top_rated_police, R.string.my_recordings, R.string.watch_live,
                R.string.lawyers_directory, R.string.recently_contacted_lawyers, R.string.notification,
                R.string.previously_broadcasted_videos, R.string.contact_us};
        // Walks from CONTACT_US down to HOME, so every item is opened after a different one.
        for (int i = screens.length - 1; i >= 0; i--) {
            clickMenu(menu, i);
            settle();
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(menu)));
            assertEquals(menu.getString(titles[i]), title(menu).toString());
            // The go-live icon is visible only on the home screen, and the filter icon only on
            // recordings.
            assertEquals(i == HOME ? View.VISIBLE : View.GONE, menu.goLiveImageView.getVisibility());
            assertEquals(i == RECORDINGS ? View.VISIBLE : View.GONE, menu.filterImageView.getVisibility());
        }
        // The side menu's header is not an item, so it is clicked on its own and opens the
        // profile.
        click(resideMenu(menu).reside_headder);
        settle();
        assertTrue(shown(menu) instanceof CitizenProfileFragment);
        assertEquals(menu.getString(R.string.profile), title(menu).toString());
    }

    @Test
    public void directorySearchNarrowsTheLawyersAndClearShowsAllAgain() throws Exception {
        login();
        JSONObject lawyer = account("lawyer");
        // A unique last name makes the search below match only this lawyer, however many lawyers
        // earlier runs left on the server.
        String last = "Zed" + unique();
        TestBackend.post("update-profile", lawyer.getString("access_token"), "lastname", last);
        MenuScreen menu = openMenu();
        clickMenu(menu, DIRECTORY);
        settle();
        RecyclerView list = menu.findViewById(R.id.myVideo_Recycler);
        // The unfiltered count is kept so that clearing the search can be checked against it.
        int all = list.getAdapter().getItemCount();
        assertTrue(all >= 1);

        ((EditText) menu.findViewById(R.id.editTextSearch)).setText(last.toLowerCase());
        // The search text is lowercase while the name starts with "Zed", so the single match shows
        // that case is ignored; filtering is asynchronous, hence the wait.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        // Before layout the RecyclerView has no child views; laying it out creates the rows that
        // are read here.
        View row = layout(list).getChildAt(0);
        // The name line joins first and last name; "Test" is the first name the new lawyer account
        // is expected to have.
        assertEquals("Test " + last, text(row, R.id.name));
        assertEquals(lawyer.getString("email"), text(row, R.id.email));

        click(menu.findViewById(R.id.clear));
        TestBackend.await(() -> list.getAdapter().getItemCount() == all);
    }

    @Test
    public void recentlyContactedLawyersAndNotificationsShowTheContacts() throws Exception {
        JSONObject me = login();
        JSONObject lawyer = account("lawyer");
        String last = "Ray" + unique();
        TestBackend.post("update-profile", lawyer.getString("access_token"), "lastname", last);
        // The citizen records contacting the lawyer by email, which fills the citizen's recent
        // lawyers list.
        TestBackend.post("recently-contacted-lawyer", me.getString("access_token"), "id", lawyer.getString("id"), "type", "email");
        // The lawyer records a call to the citizen, which gives the citizen one notification.
        TestBackend.post("recently-contacted-lawyer", lawyer.getString("access_token"), "id", me.getString("id"), "type", "call");
        MenuScreen menu = openMenu();

        clickMenu(menu, RECENT_LAWYERS);
        settle();
        RecyclerView list = menu.findViewById(R.id.myVideo_Recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = layout(list).getChildAt(0);
        assertEquals("Test " + last, text(row, R.id.name));
        assertEquals(lawyer.getString("email"), text(row, R.id.email));
        // The recent lawyers row hides its contact view.
        assertEquals(View.GONE, row.findViewById(R.id.contact).getVisibility());

        clickMenu(menu, NOTIFICATIONS);
        settle();
        RecyclerView notes = menu.findViewById(R.id.myVideo_Recycler);
        assertEquals(1, notes.getAdapter().getItemCount());
        row = layout(notes).getChildAt(0);
        assertEquals("Test " + last, text(row, R.id.name));
        // A contact of type "call" is worded as "contacted you by phone".
        assertEquals("Test " + last + " contacted you by phone.", text(row, R.id.description));
    }

    @Test
    public void previouslyBroadcastedVideosShowOthersSavedBroadcasts() throws Exception {
        // Another citizen posts the broadcast, so the list shows other users' saved videos; the
        // logged-in citizen is made only afterwards.
        String other = account("citizen").getString("access_token");
        String place = "Pier " + unique();
        String id = TestBackend.post("start-broadcast", other, "location", place, "latitude", "34.05", "longitude", "-118.24")
                .getJSONObject("data").getString("id");
        // The broadcast is ended with an empty title, so the row's location line is what
        // identifies it.
        TestBackend.post("end-broadcast", other, "id", id, "title", "", "video_type", "end");
        login();
        MenuScreen menu = openMenu();
        clickMenu(menu, BROADCASTS);
        settle();
        View row = layout((RecyclerView) menu.findViewById(R.id.myVideo_Recycler)).getChildAt(0);
        assertEquals(place, text(row, R.id.location));
        // The other account is also named "Test User", so its byline reads the same as the
        // logged-in user's.
        assertEquals("Posted by -Test User", text(row, R.id.sub_name));
    }

    @Test
    public void contactSupportChecksTheMessageThenSendsIt() throws Exception {
        JSONObject me = login();
        MenuScreen menu = openMenu();
        clickMenu(menu, CONTACT_US);
        EditText name = menu.findViewById(R.id.et_name);
        EditText email = menu.findViewById(R.id.et_email);
        EditText message = menu.findViewById(R.id.et_message);
        // Name and email come filled in from the logged-in account.
        assertEquals("Test User", name.getText().toString());
        assertEquals(me.getString("email"), email.getText().toString());

        // With an empty message the send is refused with a toast and no request.
        click(menu.findViewById(R.id.sendRelativeLayout));
        assertEquals(menu.getString(R.string.please_enter_message), ShadowToast.getTextOfLatestToast());

        message.setText("Please call me back.");
        click(menu.findViewById(R.id.sendRelativeLayout));
        // Sending is asynchronous; the "message sent" alert is the sign it went through, and the
        // message field is then cleared.
        TestBackend.await(() -> alert(menu.getString(R.string.message_sent)) != null);
        assertEquals("", message.getText().toString());
    }

    /* a list reuses a row's views for a later row: that row shows none of the earlier row's picture or stars */
    @Test
    public void reusedRowsShowNoPictureOrStarsOfTheRowBefore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String face = RoleMenuSupport.picture();
        // Two rows: the first with a picture, the second with none, so the second one is bound
        // into the views the first one left.
        List<JSONObject> people = Arrays.asList(new JSONObject().put("profile_picture", face), new JSONObject());
        // People lists are expected to fall back to defult_user in the reused row, and video lists
        // (WatchLive, Broadcast) to default_raldatix.
        assertEquals(R.mipmap.defult_user, reusedRowImage(new LawyersDirectoryAdapter(app, people), R.id.card_image));
        assertEquals(R.mipmap.defult_user, reusedRowImage(new RecentlyContactLawyerAdapter(app, people), R.id.card_image));
        assertEquals(R.mipmap.defult_user, reusedRowImage(new NotificationAdapterCitizen(app, people), R.id.card_image));
        assertEquals(R.mipmap.default_raldatix, reusedRowImage(new WatchLiveAdapter(app, people), R.id.video_image));
        List<JSONObject> videos = Arrays.asList(new JSONObject().put("video_thumb", face), new JSONObject());
        assertEquals(R.mipmap.default_raldatix, reusedRowImage(new BroadcastAdapter(app, videos), R.id.video_image));

        // Ratings "4" and then "0" are bound into the same holder; the star bar must end at 0, not
        // keep the 4.
        HomeAdapter ratings = new HomeAdapter(app, Arrays.asList(new JSONObject().put("rating", "4"), new JSONObject().put("rating", "0")));
        HomeAdapter.MyViewHolder row = RoleMenuSupport.rowViews(ratings);
        ratings.bindViewHolder(row, 0);
        ratings.bindViewHolder(row, 1);
        assertEquals(0f, ((RatingBar) row.itemView.findViewById(R.id.star)).getRating(), 0f);
    }

    /* top rated and live streams made again (their fragment detached and attached, as a back stack does) list their rows */
    @Test
    public void listsMadeAgainShowTheirRows() throws Exception {
        String token = login().getString("access_token");
        // The rating puts an officer in the top rated list; the badge takes seven digits of the
        // nanosecond clock so it differs between runs.
        TestBackend.post("rating-officer", token, "rating", "5", "name", "ann again", "badge_number", "A" + unique().substring(4, 11), "comment", "Kind");
        // A broadcast that is started and never ended gives the live streams list a row.
        TestBackend.post("start-broadcast", account("citizen").getString("access_token"), "location", "Again", "latitude", "1", "longitude", "1");
        MenuScreen menu = openMenu();
        for (int item : new int[]{TOP_RATED, WATCH_LIVE}) {
            clickMenu(menu, item);
            settle();
            Fragment screen = shown(menu);
            // remakeView tears down and rebuilds the fragment's view, and settle waits for the
            // reload that follows.
            RoleMenuSupport.remakeView(menu, screen);
            settle();
            RecyclerView list = screen.getView().findViewById(R.id.myVideo_Recycler);
            // The list is looked up in the rebuilt view; a missing adapter or an empty one means
            // the rows were not loaded again.
            assertTrue(list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        }
    }
}
