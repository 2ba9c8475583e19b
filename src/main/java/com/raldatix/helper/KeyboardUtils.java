/*
 * Hides the soft keyboard through InputMethodManager, using the window token of either the focused
 * view or the window's decor view.
 */
package com.raldatix.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /*hides the keyboard of the focused view*/
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no token to use, so nothing happens.
        if (view != null) {
            hideKeyboard(activity, view);
        }
    }

    /*hides the keyboard whichever view has it*/
    public static void hideKeyboardOnview(Activity activity) {
        if (activity != null) {
            // The decor view shares the window's token, so this works without knowing which view
            // has focus.
            hideKeyboard(activity, activity.getWindow().getDecorView());
        }
    }

    private static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
