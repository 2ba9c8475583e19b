/*
 * Feeds push payloads to MyFirebaseMessagingService as started-service intents, then inspects what
 * NotificationManager received. A notification is posted only when a login is stored and the type
 * is one the service handles. Its content intent targets the menu for the stored role and carries
 * the payload as extras. The broadcast case goes one step further and opens that menu, which
 * starts BroadcastActivity as a subscriber and clears the notification.
 */
package com.raldatix.comman;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.citizen.activity.BroadcastActivity;
import com.raldatix.citizen.activity.MenuScreen;
import com.raldatix.fcm.MyFirebaseMessagingService;
import com.raldatix.helper.Constants;
import com.raldatix.lawyer.activity.MenuLawyerScreen;
import com.raldatix.preference.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.raldatix.comman.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message posts a notification whose tap opens the stored role's menu with the extras. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The shadow keeps every posted notification, so the tests can count them and read their
        // content intents.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void broadcastRequestOpensTheCitizenMenuWhichJoinsTheBroadcast() throws Exception {
        TestBackend.start();
        // A stored login is required; the logged-out test shows that nothing is posted without an
        // access_token.
        TestBackend.storeLogin(context, TestBackend.account("citizen", Screens.email("push")));
        push("type", "broadcast_request", "message", "Ada is live near you", "id", "7", "sessionId", "s-7", "token", "t-7");

        Notification notification = notifications.getAllNotifications().get(0);
        // The notification title is the app's name string, while the text is the payload's
        // message.
        assertEquals(context.getString(R.string.raldatix), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ada is live near you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent is the one wrapped in the PendingIntent, which is what a tap would
        // deliver.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MenuScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("broadcast_request", open.getStringExtra("NAVIGATE_SCREEN"));

        // Location permission is granted before the menu is built, so the menu can go on to join
        // the broadcast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.LOCATION_PERMISSION);
        MenuScreen menu = Robolectric.buildActivity(MenuScreen.class, open).setup().get();
        Intent join = next(menu, BroadcastActivity.class);
        // The payload's id, sessionId and token become join_id, sessionId and token, and the menu
        // joins with Type "Subscriber".
        assertEquals("Subscriber", join.getStringExtra("Type"));
        assertEquals("7", join.getStringExtra("join_id"));
        assertEquals("s-7", join.getStringExtra("sessionId"));
        assertEquals("t-7", join.getStringExtra("token"));
        // Opening the menu from this notification clears it, so none remain posted.
        assertEquals(0, notifications.size());
    }

    /* A contact request goes to the menu of the role that its payload names, with the caller's details. */
    @Test
    public void contactedRequestOpensTheLawyersMenuWithTheCallersDetails() {
        AppPreference preference = AppPreference.getInstance(context);
        // This test needs no server; an access_token and a lawyer user_type are written straight
        // into the preferences.
        preference.setString("access_token", "token");
        preference.setString("user_type", "lawyer");
        push("type", "contacted_request", "message", "Ada contacted you by phone.", "user_id", "12", "user_type", "lawyer",
                "first_name", "Ada", "last_name", "Lovelace", "phone", "5551234567", "email", "ada@example.com",
                "cityName", "Austin", "stateName", "Texas", "profile_image", "http://example.com/ada.png");

        Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MenuLawyerScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("contacted_request", open.getStringExtra("NAVIGATE_SCREEN"));
        assertEquals("12", open.getStringExtra("user_id"));
        assertEquals("lawyer", open.getStringExtra("user_type"));
        assertEquals("Austin", open.getStringExtra("cityName"));
        assertEquals("http://example.com/ada.png", open.getStringExtra("profile_image"));
        // notification_id travels as a string and must parse to a non-negative int.
        assertTrue(Integer.parseInt(open.getStringExtra("notification_id")) >= 0);
    }

    /* Nothing is shown without a stored login, nor for another message type or none. */
    @Test
    public void noNotificationWhenLoggedOutOrForOtherTypes() {
        // With no access_token stored yet, even a broadcast_request posts nothing.
        push("type", "broadcast_request", "message", "m", "id", "1");
        assertEquals(0, notifications.size());
        AppPreference.getInstance(context).setString("access_token", "token");
        // With a login stored, an unhandled type ("rating") and a payload with no type both still
        // post nothing.
        push("type", "rating", "message", "m");
        push("message", "m");
        assertEquals(0, notifications.size());
    }

    /**
     * Arguments are key/value pairs in order; an odd count makes pairs[i + 1] throw. The intent is
     * delivered through create() and onStartCommand with start id 1, as for a started service.
     */
    private void push(String... pairs) {
        Intent message = new Intent(context, MyFirebaseMessagingService.class);
        for (int i = 0; i < pairs.length; i += 2) {
            message.putExtra(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }
}
