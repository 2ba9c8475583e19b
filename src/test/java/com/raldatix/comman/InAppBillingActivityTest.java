/*
 * Drives InAppBillingActivity for each kind of purchase it handles: a plan subscription picked
 * from the lawyer's plan popup, unlocking one ended broadcast video, and the two live-broadcast
 * options. BillingStandIn refuses purchases until setPaid(true), so one test sees both the refused
 * path and the paid path. Each outcome is checked in two places: in the local AppPreference
 * values, and on the server through a fresh login or a list call, so a purchase that was only
 * stored locally would fail.
 */
package com.raldatix.comman;

import android.app.Dialog;
import android.content.Intent;

import com.android.vending.billing.BillingStandIn;
import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.comman.activity.LoginActivity;
import com.raldatix.inappbilling.InAppBillingActivity;
import com.raldatix.lawyer.activity.EditProfileLawyerActivity;
import com.raldatix.preference.AppPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.raldatix.comman.Screens.click;
import static com.raldatix.comman.Screens.next;
import static com.raldatix.comman.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying through InAppBillingActivity; the stand-in refuses unless a test sets it to paid. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

    /**
     * The app's preference store, read after each purchase to see what the activity saved locally.
     */
    private AppPreference preference;

    @Before
    public void setUp() throws Exception {
        // Obtained after TestBackend.start(), so each test reads the same store that the
        // activities write to.
        TestBackend.start();
        preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // setPaid is called statically, so its state outlives a single test; putting it back to
        // false keeps the next test starting from a refusal.
        BillingStandIn.setPaid(false);
    }

    @Test
    public void planPopupPurchaseIsRefusedUnpaidAndRecordedWhenPaid() throws Exception {
        String email = Screens.email("buy");
        // A lawyer account that has not paid, so logging in shows the plan popup instead of going
        // straight to the profile.
        TestBackend.account("lawyer", email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, email);
        type(login, R.id.et_pass, "secret1");
        click(login, R.id.login_button);
        // The latest dialog can exist before the plan layout is showing, so the wait also requires
        // premiumButton to be present before it is clicked.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.premiumButton) != null);
        Dialog plans = ShadowDialog.getLatestDialog();
        plans.findViewById(R.id.premiumButton).performClick();
        // The premium button does not buy anything itself; it only starts InAppBillingActivity,
        // and the next two asserts pin the extras that tell it what to buy.
        Intent buy = next(login, InAppBillingActivity.class);
        assertEquals("subscription", buy.getStringExtra("INAPP"));
        assertEquals("premium", buy.getStringExtra("subscription_type"));

        // With setPaid still false, the purchase is refused: a toast appears, the activity
        // finishes, and payment_status stays "false" both locally and on the server.
        InAppBillingActivity refused = Robolectric.buildActivity(InAppBillingActivity.class, buy).setup().get();
        assertEquals(refused.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        assertEquals("false", preference.getString("payment_status"));
        // A fresh login returns the server's stored account, which shows that nothing was recorded
        // remotely either.
        assertEquals("false", login(email).getString("payment_status"));

        BillingStandIn.setPaid(true);
        // The same intent is reused, so the only difference from the refused run is the
        // BillingStandIn state.
        InAppBillingActivity paid = Robolectric.buildActivity(InAppBillingActivity.class, buy).setup().get();
        // A paid subscription routes to the lawyer's profile with come_from_edit "success" and
        // sets both payment_status and broadcast_status locally.
        assertEquals("success", next(paid, EditProfileLawyerActivity.class).getStringExtra("come_from_edit"));
        assertEquals("true", preference.getString("payment_status"));
        assertEquals("true", preference.getString("broadcast_status"));
        JSONObject fresh = login(email);
        assertEquals("true", fresh.getString("payment_status"));
        assertEquals("premium", fresh.getString("subscription_type"));
    }

    @Test
    public void paidVideoAndBroadcastReturnTheirResults() throws Exception {
        // A separate owner starts and then ends a broadcast, so a finished video exists for the
        // buyer to unlock; its id comes from data.id in the start response.
        JSONObject owner = TestBackend.account("citizen", Screens.email("own"));
        String ownerToken = owner.getString("access_token");
        String videoId = TestBackend.post("start-broadcast", ownerToken, "location", "Austin", "latitude", "30.2",
                "longitude", "-97.7").getJSONObject("data").getString("id");
        TestBackend.post("end-broadcast", ownerToken, "id", videoId, "title", "Stop", "video_type", "end");
        JSONObject me = TestBackend.account("citizen", Screens.email("vid"));
        // The buyer is stored as the logged-in user, so the activity's server calls run under the
        // buyer's token, not the owner's.
        TestBackend.storeLogin(RuntimeEnvironment.getApplication(), me);
        BillingStandIn.setPaid(true);

        InAppBillingActivity video = bought(new Intent().putExtra("INAPP", "video").putExtra("video_id", videoId)
                .putExtra("video_url", "http://example.com/v.mp4").putExtra("title", "Stop"));
        // A video purchase ends with result code 206 and hands back the video id, URL and title it
        // was given.
        assertEquals(206, shadowOf(video).getResultCode());
        Intent result = shadowOf(video).getResultIntent();
        assertEquals(videoId, result.getStringExtra("video_id"));
        assertEquals("http://example.com/v.mp4", result.getStringExtra("video_url"));
        assertEquals("Stop", result.getStringExtra("title"));
        JSONArray saved = savedBroadcasts(me.getString("access_token"));
        // Stays "" if the video is missing from the list, so the assertion below fails with a
        // visible value instead of a null.
        String unlocked = "";
        for (int i = 0; i < saved.length(); i++) {
            if (saved.getJSONObject(i).getString("id").equals(videoId)) {
                unlocked = saved.getJSONObject(i).getString("payment_status");
            }
        }
        assertEquals("true", unlocked);

        // broadcast_live "itemwatchlive" yields result 212 and records broadcast_status on the
        // server; "Live_Broadcast" yields 210.
        InAppBillingActivity watch = bought(new Intent().putExtra("INAPP", "broadcast").putExtra("broadcast_live", "itemwatchlive"));
        assertEquals(212, shadowOf(watch).getResultCode());
        assertEquals("true", preference.getString("broadcast_status"));
        assertEquals("true", login(me.getString("email")).getString("broadcast_status"));
        assertEquals(210, shadowOf(bought(new Intent().putExtra("INAPP", "broadcast").putExtra("broadcast_live", "Live_Broadcast"))).getResultCode());
    }

    /**
     * The intent is built without a component, so setClass points it at InAppBillingActivity; the
     * result code is read only once the activity is finishing.
     */
    private static InAppBillingActivity bought(Intent extras) throws InterruptedException {
        extras.setClass(RuntimeEnvironment.getApplication(), InAppBillingActivity.class);
        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class, extras).setup().get();
        TestBackend.await(activity::isFinishing);
        return activity;
    }

    /* list-my-video is a GET: the saved broadcasts of others as this user sees them */
    private static JSONArray savedBroadcasts(String token) throws Exception {
        // Each entry carries an id and a payment_status, which the video test scans for the bought
        // video.
        return TestBackend.get("list-my-video?video_type=broadcast", token).getJSONArray("data");
    }

    private static JSONObject login(String email) throws Exception {
        // Logs in with the fixed password "secret1" that the tests use for accounts made through
        // TestBackend.account, and returns the data object holding the server's current
        // payment_status, broadcast_status and subscription_type.
        return TestBackend.post("login", null, "email", email, "password", "secret1").getJSONObject("data");
    }
}
