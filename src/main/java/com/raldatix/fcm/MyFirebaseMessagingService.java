/*
 * Turns incoming Firebase data messages into system notifications that open a role's menu screen,
 * with payload values passed as intent extras. onMessageReceived drops a message while no
 * access_token is stored. Otherwise raldaTixNotification assigns a fresh notificationId and hands
 * only the "broadcast_request" and "contacted_request" types to notification. notification chooses
 * the target activity, fills its extras through sendIntentBroadcast or sendIntentContact, and
 * posts the notification under that id. The static helpers report whether the app is in the
 * foreground and cancel posted notifications.
 */
package com.raldatix.fcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.raldatix.R;
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.citizen.activity.MenuScreen;
import com.raldatix.lawyer.activity.MenuLawyerScreen;
import com.raldatix.preference.AppPreference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Static, so it is shared across service instances. The extras builders read it after
     * raldaTixNotification sets it.
     */
    private static int notificationId = 0;
    /**
     * Assigned on every message in onMessageReceived, before notification reads the stored
     * user_type from it.
     */
    private AppPreference appPreference;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "onMessageReceived: " + remoteMessage.toString());
        Map<String, String> params = remoteMessage.getData();
        Log.e(TAG, "onMessageReceived: " + remoteMessage.getData().toString());
        appPreference = AppPreference.getInstance(this);
        // A message is dropped without any notification while the stored access_token is empty.
        if (!appPreference.getString("access_token").equals("")) {
            raldaTixNotification(params);
        }
    }

    private void raldaTixNotification(Map<String, String> params) {
        String notificationTypeStr = params.get("type");
        Log.e(TAG, "Notification  message" + notificationTypeStr);
        // Masking keeps the low 28 bits, so the cast int is never negative. For example,
        // 1,000,000,000,000 ms becomes 77,926,400. Ids repeat only after 2^28 ms, about 3.1 days,
        // or for two messages in the same millisecond.
        notificationId = (int) (System.currentTimeMillis() & 0xfffffff);
        // In both app states, only the two known types produce a notification; any other type, or
        // none, is ignored.
        if (isAppOnForeground(getApplicationContext())) {

            if ("broadcast_request".equals(notificationTypeStr)) {
                notification(params, "broadcast_request");
            } else if ("contacted_request".equals(notificationTypeStr)) {
                notification(params, "contacted_request");
            }
        } else {
            if ("broadcast_request".equals(notificationTypeStr)) {
                notification(params, "broadcast_request");
            }
            if ("contacted_request".equals(notificationTypeStr)) {
                notification(params, "contacted_request");
            }
        }
    }

    private int getNotificationIcon() {
        // SDK 21 and above get ic_launcher_marshmello; older versions get ic_launcher.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher_marshmello : R.mipmap.ic_launcher;
    }


    private void notification(Map<String, String> params, String navigationType) {

        Intent intent;
        String user_type = params.get("user_type");

        try {
            // Broadcast requests are routed by the user_type stored on this device, and contact
            // requests by the user_type in the payload. An unmatched or missing value goes to the
            // bail bondsman menu.
            if (navigationType.equals("broadcast_request")) {

                // Both checks ignore case, so "Lawyer" or "LAWYER" also opens the lawyer menu.
                if (appPreference.getString("user_type").equalsIgnoreCase("lawyer")) {
                    intent = new Intent(this, MenuLawyerScreen.class);
                    intent = sendIntentBroadcast(params, intent, navigationType);
                } else if (appPreference.getString("user_type").equalsIgnoreCase("citizen")) {
                    intent = new Intent(this, MenuScreen.class);
                    intent = sendIntentBroadcast(params, intent, navigationType);
                } else {
                    intent = new Intent(this, MenuBailBondScreen.class);
                    intent = sendIntentBroadcast(params, intent, navigationType);
                }

            } else {

                // The constant is the receiver of equalsIgnoreCase, so a payload without user_type
                // compares false and reaches the bail bondsman screen.
                if ("citizen".equalsIgnoreCase(user_type)) {
                    intent = new Intent(this, MenuScreen.class);
                    intent = sendIntentContact(params, intent, navigationType);
                } else if ("lawyer".equalsIgnoreCase(user_type)) {
                    intent = new Intent(this, MenuLawyerScreen.class);
                    intent = sendIntentContact(params, intent, navigationType);
                } else {
                    intent = new Intent(this, MenuBailBondScreen.class);
                    intent = sendIntentContact(params, intent, navigationType);
                }
            }

            // If the target menu activity is already in the task, the activities above it are
            // cleared and it receives this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using notificationId as the request code keeps each notification's PendingIntent
            // separate. With flags 0, an equal intent under the same code would reuse the older
            // PendingIntent and its old extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, 0);

            // A payload without "message" posts a notification with a null body text.
            String message = params.get("message");

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(getResources().getString(R.string.raldatix))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a running process named like this package has IMPORTANCE_FOREGROUND.
     * A null process list counts as background.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * notificationId must match the id used in notify. That id reaches the opened activity only as
     * the string extra "notification_id".
     */
    public static void clearNotification(Context ctx, int notificationId) {
        try {
            NotificationManager notificationManager = (NotificationManager)
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
            Log.e(TAG, "onMessageReceived" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Cancels every notification this app has posted, not just those from this service.
     */
    public static void clearNotificationAll(Context ctx) {
        try {
            NotificationManager notificationManager = (NotificationManager)
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the contact payload fields into the intent and returns the same intent. Missing keys
     * become null extras, and the payload's user_type is also passed on.
     */
    public Intent sendIntentContact(Map<String, String> params, Intent intent, String navigationType) {
        intent.putExtra("notification_id", "" + notificationId);
        intent.putExtra("NAVIGATE_SCREEN", navigationType);
        intent.putExtra("user_id", params.get("user_id"));
        intent.putExtra("cityName", params.get("cityName"));
        intent.putExtra("stateName", params.get("stateName"));
        intent.putExtra("state", params.get("state"));
        intent.putExtra("city", params.get("city"));
        intent.putExtra("email", params.get("email"));
        intent.putExtra("phone", params.get("phone"));
        intent.putExtra("profile_image", params.get("profile_image"));
        intent.putExtra("first_name", params.get("first_name"));
        intent.putExtra("last_name", params.get("last_name"));
        intent.putExtra("user_type", params.get("user_type"));
        return intent;
    }

    /**
     * Carries only id, sessionId and token from the payload, plus the notification id and
     * NAVIGATE_SCREEN shared with sendIntentContact.
     */
    public Intent sendIntentBroadcast(Map<String, String> params, Intent intent, String navigationType) {
        intent.putExtra("notification_id", "" + notificationId);
        intent.putExtra("NAVIGATE_SCREEN", navigationType);
        intent.putExtra("id", params.get("id"));
        intent.putExtra("sessionId", params.get("sessionId"));
        intent.putExtra("token", params.get("token"));

        return intent;
    }
}
