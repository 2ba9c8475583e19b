/*
 * Robolectric tests for the citizen's broadcast screen against TestBackend: going live and
 * cancelling or saving, watching another user's stream, leaving or joining too late, and
 * searching, playing and paying for one's own recordings. goLive puts the publisher screen at
 * fixed coordinates with permissions granted, accepts the go-live prompt and waits for the camera
 * view. The tests then check the screen's views and dialogs, and also query the backend directly
 * with the account's token. firstVideoOf and firstLiveLocationOf search those backend lists by
 * location or owner. Each test that leaves a publisher screen running drives its controller to
 * destroy at the end.
 */
package com.raldatix.citizen;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.citizen.activity.BroadcastActivity;
import com.raldatix.citizen.activity.MenuScreen;
import com.raldatix.citizen.fragment.HomeFragment;
import com.raldatix.helper.Constants;
import com.raldatix.inappbilling.InAppBillingActivity;
import com.raldatix.preference.AppPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.raldatix.TestBackend.get;
import static com.raldatix.citizen.CitizenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Going live (cancel in the first minute, end and save after it), watching live, my recordings. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /**
     * Text of the confirmation the publisher screen shows first; goLive accepts it.
     */
    private static final String GO_LIVE = "Do you want to go live?";

    @Test
    public void goLiveFromTheMenuThenCancelInTheFirstMinute() throws Exception {
        // The token is kept so the backend's own lists can be checked after the screen acts.
        String token = login().getString("access_token");
        MenuScreen menu = openMenu();
        click(menu.goLiveImageView);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals("Publisher", intent.getStringExtra("Type"));
        ActivityController<BroadcastActivity> live = goLive(intent);
        // Los Angeles City Hall's address, for the coordinates goLive stores, shows the live entry
        // was created.
        assertEquals("200 N Spring St, Los Angeles, CA 90012, USA", firstLiveLocationOf(token));

        click(live.get().findViewById(R.id.cancel));
        press(alert("Are you sure you want to delete broadcasted video?"), AlertDialog.BUTTON_POSITIVE);
        TestBackend.await(() -> live.get().isFinishing());
        // Cancelling removes the live entry and saves nothing, so both lists lose it.
        assertEquals(null, firstLiveLocationOf(token));
        assertEquals(0, get("list-my-video?video_type=myvideo", token).getJSONArray("data").length());
        // Takes the screen through its remaining lifecycle so it is destroyed before the next
        // test.
        live.pause().stop().destroy();
    }

    @Test
    public void goLiveThenEndAndSaveAfterTheFirstMinute() throws Exception {
        String token = login().getString("access_token");
        ActivityController<BroadcastActivity> live = goLive(publisher());
        BroadcastActivity activity = live.get();
        // During the first minute only cancelling is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.proceed).getVisibility());
        // the minute's timer is a java.util.Timer on real time: start it at its last second
        java.lang.reflect.Field time = BroadcastActivity.class.getDeclaredField("time");
        time.setAccessible(true);
        time.setInt(activity, 1000);
        TestBackend.await(() -> activity.findViewById(R.id.proceed).getVisibility() == View.VISIBLE);
        // Once the minute is over, cancel gives way to end and save.
        assertEquals(View.GONE, activity.findViewById(R.id.cancel).getVisibility());

        click(activity.findViewById(R.id.proceed));
        press(alert("Do you want to end and save this video?"), AlertDialog.BUTTON_POSITIVE);
        TestBackend.await(() -> alert("Video has been saved successfully.") != null);
        press(alert("Video has been saved successfully."), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        JSONArray mine = get("list-my-video?video_type=myvideo", token).getJSONArray("data");
        // Exactly one saved video, carrying the live location.
        assertEquals(1, mine.length());
        assertEquals("200 N Spring St, Los Angeles, CA 90012, USA", mine.getJSONObject(0).getString("location"));
        live.pause().stop().destroy();
    }

    @Test
    public void watchLiveListsAnotherUsersBroadcastAndJoinsItsStream() throws Exception {
        login();
        ActivityController<BroadcastActivity> live = goLive(publisher());
        // Logging in again makes the viewer a second session while the first broadcast stays live.
        login();
        MenuScreen menu = openMenu();
        clickMenu(menu, WATCH_LIVE);
        settle();
        // The list is laid out so its first row exists as a view.
        View row = layout((RecyclerView) menu.findViewById(R.id.myVideo_Recycler)).getChildAt(0);
        assertEquals("200 N Spring St, Los Angeles, CA 90012, USA", text(row, R.id.location));
        click(row.findViewById(R.id.play_button_broadcast));
        Intent watch = shadowOf(menu).getNextStartedActivity();
        assertEquals("Subscriber", watch.getStringExtra("Type"));
        // A non-empty session id is what the viewer needs to join the stream.
        assertTrue(watch.getStringExtra("sessionId").length() > 0);

        // a new viewer has not allowed the camera and microphone yet: the system's prompt pauses the screen
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Constants.BROADCAST_PERMISSION);
        // Setup then pause reproduces the screen losing focus to the system's permission prompt.
        ActivityController<BroadcastActivity> watching = Robolectric.buildActivity(BroadcastActivity.class, watch).setup().pause();
        BroadcastActivity viewer = watching.get();
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // new int[n] holds zeros, and PERMISSION_GRANTED is 0, so every requested permission is
        // reported as granted.
        viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        watching.resume();
        assertFalse(viewer.isFinishing());
        ViewGroup stream = viewer.findViewById(R.id.subscriber_container);
        // One child in the container means the remote stream has been attached.
        TestBackend.await(() -> stream.getChildCount() == 1);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.live).getVisibility());
        live.pause().stop().destroy();
        // Lets the answers to the publisher's teardown run before the test ends.
        settle();
    }

    /* leaving Watch Live before its list's answer is handled: Home shows, with no crash and no message */
    @Test
    public void leavingWatchLiveBeforeItsListIsHandledShowsHomeWithoutAMessage() throws Exception {
        // A broadcast by another citizen gives Watch Live a list to fetch.
        TestBackend.post("start-broadcast", account("citizen").getString("access_token"), "location", "Here", "latitude", "1", "longitude", "1");
        login();
        MenuScreen menu = openMenu();
        menuItem(menu, WATCH_LIVE).performClick();
        // Executing the transaction at once means Home replaces Watch Live before the list's
        // answer is handled by settle below.
        menu.getSupportFragmentManager().executePendingTransactions();
        menuItem(menu, HOME).performClick();
        menu.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertTrue(shown(menu) instanceof HomeFragment);
        // The screen does not report its failure message for an answer that arrives after it is
        // left.
        assertFalse(ShadowToast.showedToast(menu.getString(R.string.failled)));
    }

    /* a broadcast that ended before the viewer joined: its message, then the viewer closes */
    @Test
    public void joiningAnEndedBroadcastShowsItsMessageAndCloses() throws Exception {
        String other = account("citizen").getString("access_token");
        JSONObject started = TestBackend.post("start-broadcast", other, "location", "Gone", "latitude", "1", "longitude", "1")
                .getJSONObject("data");
        // Ending with video_type "cancel" before anyone joins makes the join below refer to a
        // finished broadcast.
        TestBackend.post("end-broadcast", other, "id", started.getString("id"), "title", "", "video_type", "cancel");
        login();
        // Granted up front, so no prompt interrupts the join.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.BROADCAST_PERMISSION);
        BroadcastActivity viewer = Robolectric.buildActivity(BroadcastActivity.class, new Intent()
                .putExtra("Type", "Subscriber").putExtra("join_id", started.getString("id"))
                .putExtra("sessionId", started.getString("session_id")).putExtra("token", started.getString("token"))).setup().get();
        TestBackend.await(() -> alert("This broadcast has ended.") != null);
        press(alert("This broadcast has ended."), AlertDialog.BUTTON_POSITIVE);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void myRecordingsSearchPlayAndDownloadAsksToPayFirst() throws Exception {
        String token = login().getString("access_token");
        // Records a basic subscription for the account before its videos are listed.
        TestBackend.post("subscription-status", token, "subscription_type", "basic", "purchase_token", "b1");
        String beach = "Beach " + unique();
        for (String place : new String[]{beach, "Harbor " + unique()}) {
            String id = TestBackend.post("start-broadcast", token, "location", place, "latitude", "1", "longitude", "1")
                    .getJSONObject("data").getString("id");
            // Type "end" saves each broadcast, so both appear among the account's recordings.
            TestBackend.post("end-broadcast", token, "id", id, "title", "", "video_type", "end");
        }
        MenuScreen menu = openMenu();
        clickMenu(menu, RECORDINGS);
        settle();
        RecyclerView list = menu.findViewById(R.id.myVideo_Recycler);
        assertEquals(2, list.getAdapter().getItemCount());

        ((EditText) menu.findViewById(R.id.editTextSearch)).setText(beach);
        click(menu.filterImageView);
        settle();
        // Filtering on the unique beach name leaves one of the two rows.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = layout(list).getChildAt(0);
        assertEquals(beach, text(row, R.id.location));

        click(row.findViewById(R.id.play_myvideo));
        JZVideoPlayerStandard player = find(menu.getWindow().getDecorView(), JZVideoPlayerStandard.class);
        // Playing opens the player full screen.
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, player.currentScreen);
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso hands its result on after 200 ms
            return player.thumbImageView.getDrawable() != null;
        });
        // Playing marks the video viewed on the backend; firstVideoOf returns an empty object
        // until the video is found, so this keeps polling.
        TestBackend.await(() -> "true".equals(firstVideoOf(token, "myvideo", beach).optString("view_status")));

        click(row.findViewById(R.id.download_button));
        ShadowActivity.IntentForResult pay = shadowOf(menu).getNextStartedActivityForResult();
        assertNotNull(pay);
        assertEquals(InAppBillingActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("video", pay.intent.getStringExtra("INAPP"));
        // Masking keeps the low 16 bits, where the code 205 sits even when a support fragment
        // started the request and packed its own index above them.
        assertEquals(205, pay.requestCode & 0xffff);
    }

    private static Intent publisher() {
        // Intent for the publisher side of the broadcast screen.
        return new Intent(RuntimeEnvironment.getApplication(), BroadcastActivity.class).putExtra("Type", "Publisher");
    }

    /* the publisher's screen at Los Angeles City Hall, confirmed and connected: live */
    private static ActivityController<BroadcastActivity> goLive(Intent intent) throws Exception {
        AppPreference prefs = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        prefs.setString("latitude", "34.0537");
        // Stored as strings before the screen starts, so it reads them when it goes live.
        prefs.setString("longitude", "-118.2427");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.BROADCAST_PERMISSION);
        ActivityController<BroadcastActivity> live = Robolectric.buildActivity(BroadcastActivity.class, intent).setup();
        press(alert(GO_LIVE), AlertDialog.BUTTON_POSITIVE);
        ViewGroup camera = live.get().findViewById(R.id.publisher_container);
        // One child in the publisher container means the camera preview has been attached.
        TestBackend.await(() -> camera.getChildCount() == 1);
        assertEquals(View.VISIBLE, live.get().findViewById(R.id.live).getVisibility());
        return live;
    }

    /**
     * Scans the account's list of the given type and returns the first video at that location, or
     * an empty object when none matches, so callers can read optString safely.
     */
    private static JSONObject firstVideoOf(String token, String type, String location) {
        JSONArray all = get("list-my-video?video_type=" + type, token).optJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("location").equals(location)) {
                return all.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /**
     * Finds the account's own entry among all live videos by matching user_id against the id from
     * get-user; returns null when the account has no live broadcast, which the cancel test relies
     * on.
     */
    private static String firstLiveLocationOf(String token) throws Exception {
        String owner = get("get-user", token).getJSONObject("data").getString("id");
        JSONArray all = get("list-my-video?video_type=livevideo", token).getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user_id").equals(owner)) {
                return all.getJSONObject(i).getString("location");
            }
        }
        return null;
    }
}
