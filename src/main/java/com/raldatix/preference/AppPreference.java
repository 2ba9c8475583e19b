/*
 * Wraps one private SharedPreferences file in a process-wide singleton. getInstance builds it from
 * the application context and then reuses it. The getters and setters read and write string and
 * boolean keys, and clearPref wipes every key. It also offers an OK-only alert that any activity
 * can show.
 */
package com.raldatix.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * The user's stored values (login answer, location, tokens), one shared preferences file.
 */
public class AppPreference {

    private static final String PREF_NAME = "RaldaTixPref";
    /**
     * The single shared instance, guarded by the synchronized getInstance.
     */
    private static AppPreference appPreference;
    private Context appContext;
    private SharedPreferences sharedPreferences;

    private AppPreference(Context context) {
        // The application context is kept, so the instance never holds on to an activity.
        appContext = context.getApplicationContext();
        sharedPreferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreference getInstance(Context context) {
        // Made again only when the application itself is another one.
        if (appPreference == null || appPreference.appContext != context.getApplicationContext()) {
            appPreference = new AppPreference(context);
        }
        return appPreference;
    }

    /**
     * Never null: a missing key gives "".
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void clearPref() {
        // Removes every key, the access token included; afterwards each getString returns "".
        sharedPreferences.edit().clear().apply();
    }

    /*simple alert with an OK button*/
    public void showCustomAlert(Activity activity, String message) {
        // No dialog is shown for a missing activity or for one already finishing, whose window may
        // be gone.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
