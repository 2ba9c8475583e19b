package com.raldatix.comman;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.citizen.activity.MenuScreen;
import com.raldatix.comman.activity.LoginActivity;
import com.raldatix.preference.AppPreference;
import com.special.ResideMenu.ResideMenuItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.raldatix.comman.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 9: log out from the citizen menu (the lawyer and bail bondsman menus share the code). */
@RunWith(RobolectricTestRunner.class)
public class MenuLogoutTest {

    @Test
    public void logoutFromTheCitizenMenuClearsTheUserAndOpensLogin() throws Exception {
        TestBackend.start();
        JSONObject data = TestBackend.account("citizen", Screens.email("out"));
        TestBackend.storeLogin(RuntimeEnvironment.getApplication(), data);
        MenuScreen menu = Robolectric.buildActivity(MenuScreen.class).setup().get();

        item(menu.getWindow().getDecorView(), menu.getString(R.string.logout)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_ok).performClick();
        next(menu, LoginActivity.class);
        assertEquals("", AppPreference.getInstance(menu).getString("access_token"));
        assertEquals("", AppPreference.getInstance(menu).getString("user_type"));
        assertTrue(menu.isFinishing());
        assertEquals("false", TestBackend.post("logout", data.getString("access_token")).getString("success"));
    }

    /* the reside menu item whose title is the given text */
    private static View item(View view, String title) {
        if (view instanceof ResideMenuItem && contains(view, title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
