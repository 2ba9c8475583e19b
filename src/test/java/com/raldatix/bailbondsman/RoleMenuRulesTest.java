/*
 * Robolectric tests for the bail bondsman menu's Back handling, refused-token and empty-list
 * paths, and broadcast access results, plus a lawyer's first profile save. Each test logs a role
 * in through RoleMenuSupport, starts a screen, drives it by menu clicks and dialog buttons, then
 * checks the fragment shown, the title, dialogs, toasts and started activities. Backend answers
 * arrive asynchronously, so the tests poll with await and idle the main looper before asserting.
 * The tests share the application's AppPreference singleton with the screens under test, so
 * writing a key there changes what those screens see.
 */
package com.raldatix.bailbondsman;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.bailbondsman.fragment.BailBondVideoFragment;
import com.raldatix.citizen.fragment.WatchLiveStreamsFragment;
import com.raldatix.comman.activity.LoginActivity;
import com.raldatix.lawyer.RoleMenuSupport;
import com.raldatix.lawyer.activity.EditProfileLawyerActivity;
import com.raldatix.lawyer.activity.MenuLawyerScreen;
import com.raldatix.preference.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.raldatix.TestBackend.await;
import static com.raldatix.lawyer.RoleMenuSupport.clickInLatestDialog;
import static com.raldatix.lawyer.RoleMenuSupport.clickMenuItem;
import static com.raldatix.lawyer.RoleMenuSupport.find;
import static com.raldatix.lawyer.RoleMenuSupport.login;
import static com.raldatix.lawyer.RoleMenuSupport.shown;
import static com.raldatix.lawyer.RoleMenuSupport.start;
import static com.raldatix.lawyer.RoleMenuSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the lawyer / bail bondsman menus rest on. */
@RunWith(RobolectricTestRunner.class)
public class RoleMenuRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference instance the screens use, so tests can read the token the screens clear
     * and preset keys such as broadcast_status.
     */
    private final AppPreference preference = AppPreference.getInstance(app);

    /* Back once only warns; a second Back within 2 s leaves; after 2 s Back warns again */
    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        login("bail bondsman");
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);
        menu.onBackPressed();
        assertEquals("Double tap to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        // 2100 ms is past the 2 s window, so the next press counts as a first press again and must
        // only warn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Without the reset, the assertion below could pass on the toast from the first press.
        ShadowToast.reset();
        menu.onBackPressed();
        assertEquals("Double tap to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        // This press comes within the window opened by the one just before, so the screen
        // finishes.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    /* A refused token: the home list asks to log in again (OK clears the prefs, opens Login); notifications say so and show empty */
    @Test
    public void refusedTokenAsksToLogInAgain() throws Exception {
        String token = login("bail bondsman").getString("access_token");
        // Logging out on the backend refuses the token while the preferences still hold it, so
        // every request the menu makes is answered as unauthorised.
        TestBackend.post("logout", token);
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);
        await(() -> "Session Expired".contentEquals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Kept because the notifications error below replaces the latest dialog, and this one's OK
        // button is pressed last.
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();

        clickMenuItem(menu, "Notifications");
        await(() -> app.getString(R.string.http_401_error).contentEquals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The empty text shows and the list hides even though the load failed.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.notification_clear).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.recycler_list).getVisibility());

        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posts before the preferences and the next activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", preference.getString("access_token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /* Nobody yet: people contacted and notifications show their empty texts */
    @Test
    public void emptyListsShowTheirEmptyText() throws Exception {
        login("bail bondsman");
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);
        clickMenuItem(menu, "People Contacted");
        // Lists load asynchronously, so the empty text is awaited rather than asserted at once.
        await(() -> menu.findViewById(R.id.no_peopleTextView).getVisibility() == View.VISIBLE);
        clickMenuItem(menu, "Notifications");
        await(() -> menu.findViewById(R.id.notification_clear).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.recycler_list).getVisibility());
    }

    /* Broadcast access: No thanks starts nothing; a bought pager video (210) opens the bail bondsman's
       broadcast videos, bought live access (212) the live streams; with access Watch live opens directly */
    @Test
    public void broadcastAccessResultsOpenTheBoughtScreen() throws Exception {
        login("bail bondsman");
        // nanoTime makes the name unique, so find locates this broadcast among any others the
        // backend already holds.
        String name = "Bail Rules " + System.nanoTime();
        RoleMenuSupport.savedBroadcast(name);
        MenuBailBondScreen menu = start(MenuBailBondScreen.class);
        clickMenuItem(menu, "Watch Live Streams");
        clickInLatestDialog(R.id.noThanks);
        // No thanks only dismisses the offer and starts no activity.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());

        ViewPager pager = menu.findViewById(R.id.viewPager);
        // The pager's adapter is set only after its data arrives.
        await(() -> pager.getAdapter() != null);
        // Lays the pager out so its pages exist as views that find and pageOf can search.
        RoleMenuSupport.layout(pager);
        RoleMenuSupport.pageOf(pager, find(pager, name, TextView.class)).findViewById(R.id.imageViewthumb).performClick();
        clickInLatestDialog(R.id.purchaseBroadcastTextView);
        // Result code 210 stands for a bought pager video; the menu answers with the broadcast
        // videos fragment and its title.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), 210, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BailBondVideoFragment.class, shown(menu).getClass());
        assertEquals("Broadcast Videos", title(menu));

        clickMenuItem(menu, "Watch Live Streams");
        clickInLatestDialog(R.id.purchaseBroadcastTextView);
        // Result code 212 stands for bought live access, which opens the live streams.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), 212, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WatchLiveStreamsFragment.class, shown(menu).getClass());

        // Going Home first makes the next Watch Live click a real fragment change.
        clickMenuItem(menu, "Home");
        // With broadcast_status "true" the menu treats access as owned, so no offer dialog or
        // purchase screen appears.
        preference.setString("broadcast_status", "true");
        clickMenuItem(menu, "Watch Live Streams");
        assertEquals(WatchLiveStreamsFragment.class, shown(menu).getClass());
        assertEquals("Watch Live Streams", title(menu));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /* A first profile save (come_from_edit "success", as after sign-up) leads the lawyer on to the lawyer's menu */
    @Test
    public void firstProfileSaveLeadsToTheRolesMenu() throws Exception {
        login("lawyer");
        String[][] filled = {{"profile_picture", "http://127.0.0.1:8089/uploads/placeholder.png"}, {"state", "Texas"},
                {"state_id", "4"}, {"city", "Austin"}, {"city_id", "10"}, {"zipcode", "73301"}};
        for (String[] pref : filled) {
            // Set before the screen starts, so it sees them when it is created.
            preference.setString(pref[0], pref[1]);
        }
        EditProfileLawyerActivity edit = start(EditProfileLawyerActivity.class,
                new Intent(app, EditProfileLawyerActivity.class).putExtra("come_from_edit", "success"));
        edit.findViewById(R.id.saveRelativeLayout).performClick();
        // The save is answered by the backend, so the test waits for a dialog containing SUCCESS.
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SUCCESS", TextView.class) != null);
        clickInLatestDialog(R.id.button_ok);

        assertEquals(MenuLawyerScreen.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
        // The first save also records that the profile is complete.
        assertEquals("yes", preference.getString("profile_status"));
    }
}
