/*
 * Static helpers that any screen can call without an instance: permission name groups, text and
 * e-mail checks, toast, snackbar and alert messages, a connectivity check, date reformatting from
 * the server format, and small text and size formatting. The one piece of shared state is the
 * static progressDialog. showProgressDialog always hides the current dialog before it builds a new
 * one, and hideProgressDialog always clears the field, so at most one dialog is tracked.
 * CommonUtils relies on the same field.
 */
package com.raldatix.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatix.comman.activity.LoginActivity;
import com.raldatix.preference.AppPreference;

import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static helpers shared by every screen: checks, messages, the progress dialog, formats.
 */
public class Constants {

    public static final String[] MEDIA_PERMISSION = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] BROADCAST_PERMISSION = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};
    public static final String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /*server date as sent in created_at*/
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Keeps the Context it was built with until hideProgressDialog sets it to null again.
     */
    private static ProgressDialog progressDialog;

    public static boolean isStringNullOrBlank(String str) {
        // Whitespace-only text counts as blank, so "   " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isValidEmail(String email) {
        // The blank check runs first, so null never reaches the matcher.
        return !isStringNullOrBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showToastAlert(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /*snackbar whose action dismisses it*/
    public static void showSnackbar(Context context, ViewGroup viewGroup, String msg, String action) {
        // LENGTH_LONG applies only if the action is not tapped first; tapping the action dismisses
        // the snackbar at once.
        final Snackbar snackbar = Snackbar.make(viewGroup, msg, Snackbar.LENGTH_LONG);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and getActiveNetworkInfo is null when no network is
        // active; both cases give false.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /*one progress dialog for the whole app; a new one replaces the open one*/
    public static void showProgressDialog(Context context, String msg) {
        // Hiding first means an older dialog is never left on screen after its reference is
        // overwritten below.
        hideProgressDialog();
        // A finishing activity cannot show a window, so the method returns with progressDialog
        // already null from the hide above.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        // The user cannot cancel it, so it stays until hideProgressDialog runs; every path after a
        // show, failures included, needs a matching hide.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // The activity that showed it may be gone already.
            ExceptionHandler.printStackTrace(e);
        }
        // Set to null even when dismiss threw, so the next show starts from an empty state.
        progressDialog = null;
    }

    /*toast of the message of a "success":"false" answer*/
    public static void showFalseMessage(JSONObject jsonObject, Context context) {
        // The "error" field is read first and "message" is the fallback; if both are blank, the
        // toast shows an empty text.
        String message = ErrorUtils.getErrorMessage(jsonObject);
        if (isStringNullOrBlank(message)) {
            message = jsonObject.optString("message");
        }
        showToastAlert(message, context);
    }

    /*the token is refused: clear the stored user and log in again*/
    public static void showSessionExpireAlert(final Context context) {
        // Showing an alert on a finishing activity would fail, so nothing is shown in that case.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Session Expired")
                .setMessage("Your session has expired. Please login again.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Preferences are cleared before the login screen starts, so that screen
                        // starts with the preferences already cleared.
                        AppPreference.getInstance(context).clearPref();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK removes the whole back stack, so Back cannot
                        // return to a signed-in screen; NEW_TASK also lets a Context that is not
                        // an Activity start it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    public static int getPixelValue(Context context, int dp) {
        // Example: 16 dp on a screen with density 2.0 gives 32.0, and the cast truncates any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void setToolBarActivity(CollapsingToolbarLayout collapsingToolbarLayout, Context context) {
        // Both the expanded and the collapsed title are drawn in white.
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
    }

    public static void setToolBarFragment(CollapsingToolbarLayout collapsingToolbarLayout, Context context) {
        // Fragments get the same toolbar colours as activities.
        setToolBarActivity(collapsingToolbarLayout, context);
    }

    /*value unchanged when it does not match fromPattern*/
    public static String getDateInFormat(String fromPattern, String toPattern, String value) {
        // Blank input returns "" before parsing, so an empty server value shows as empty text.
        if (isStringNullOrBlank(value)) {
            return "";
        }
        try {
            // Locale.US keeps month names and the AM/PM marker in English whatever the device
            // language; parse reads from the start and may ignore trailing text.
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    public static void getDateFormate(String date, TextView textView) {
        // Turns a server created_at value into an abbreviated month, day and four-digit year; a
        // blank value gives "".
        textView.setText(getDateInFormat(SERVER_DATE_FORMAT, "MMM dd, yyyy", date));
    }

    public static void getTimeFormate(String date, TextView textView) {
        // Shows only the time, on a 12-hour clock with an AM/PM marker.
        textView.setText(getDateInFormat(SERVER_DATE_FORMAT, "hh:mm aa", date));
    }

    /*capital first letter of each word*/
    public static String wordFirstCap(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(str.length());
        // Starts as true, so the first character is capitalised even without leading whitespace.
        boolean wordStart = true;
        for (char ch : str.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(ch) : ch);
            // Only whitespace starts a new word, and other letters are kept as they are: "john
            // doe" becomes "John Doe", and "mary-ann" becomes "Mary-ann".
            wordStart = Character.isWhitespace(ch);
        }
        return builder.toString();
    }

    public static String ifNullReplace(String str) {
        // Besides null, the text "null" in any case, such as "NULL", also becomes "".
        return str == null || str.equalsIgnoreCase("null") ? "" : str;
    }

    public static String getRootDirPath(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, and the app's
        // internal files directory is used instead.
        File file = context.getExternalFilesDir(null);
        if (file == null) {
            file = context.getFilesDir();
        }
        return file.getAbsolutePath();
    }

    /*e.g. "1.2 MB / 3.4 MB"*/
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return getBytesToMBString(currentBytes) + " / " + getBytesToMBString(totalBytes);
    }

    private static String getBytesToMBString(long bytes) {
        // Divides by 1024 × 1024 and keeps one decimal: 1572864 bytes gives "1.5 MB". Locale.US
        // keeps '.' as the decimal point.
        return String.format(Locale.US, "%.1f MB", bytes / (1024.00 * 1024.00));
    }
}
