package com.raldatix.citizen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.citizen.activity.MenuScreen;
import com.raldatix.helper.Constants;
import com.raldatix.lawyer.RoleMenuSupport;
import com.raldatix.webservice.ApiFactory;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/** Starts the citizen's menu behind the login and reads what its screens show (test support only). */
final class CitizenSupport {

    /* MenuScreen's side menu, in its order */
    static final int HOME = 0, TOP_RATED = 1, RECORDINGS = 2, WATCH_LIVE = 3, DIRECTORY = 4, RECENT_LAWYERS = 5,
            NOTIFICATIONS = 6, BROADCASTS = 7, CONTACT_US = 8;

    private CitizenSupport() {
    }

    static String unique() {
        return String.valueOf(System.nanoTime());
    }

    /** A new account of this type (signed up, verified, logged in on the backend), not stored in the prefs. */
    static JSONObject account(String userType) throws Exception {
        return TestBackend.account(userType, userType.charAt(0) + unique() + "@example.com");
    }

    /** A new citizen, stored in the prefs as after login. */
    static JSONObject login() throws Exception {
        JSONObject data = account("citizen");
        TestBackend.storeLogin(RuntimeEnvironment.getApplication(), data);
        return data;
    }

    static MenuScreen openMenu() throws InterruptedException {
        MenuScreen menu = Robolectric.buildActivity(MenuScreen.class).setup().get();
        settle();
        return menu;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void clickMenu(MenuScreen menu, int index) {
        click(menuItem(menu, index));
    }

    static View menuItem(MenuScreen menu, int index) {
        List<View> items = new ArrayList<>();
        collect(menu.getWindow().getDecorView(), ResideMenuItem.class, items);
        return items.get(index);
    }

    static ResideMenu resideMenu(MenuScreen menu) throws Exception {
        java.lang.reflect.Field field = MenuBailBondScreen.class.getDeclaredField("resideMenu");
        field.setAccessible(true);
        return (ResideMenu) field.get(menu);
    }

    static Fragment shown(MenuScreen menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    static CharSequence title(MenuScreen menu) {
        return ((android.support.design.widget.CollapsingToolbarLayout) menu.findViewById(R.id.toolbar_layout)).getTitle();
    }

    /** Waits until no request to the backend is in flight and their answers have been handled. */
    static void settle() throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) ApiFactory.getClient(RuntimeEnvironment.getApplication()).callFactory()).dispatcher();
        do {
            TestBackend.await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            idle();
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0);
    }

    /** The showing alert with this message, or null. */
    static AlertDialog alert(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                    && message.contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static void press(AlertDialog dialog, int which) {
        click(dialog.getButton(which));
    }

    /** Picks this row of the showing list dialog (dialog_state) with this header; returns the row's text. */
    static String pick(String header, int position) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        TestBackend.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView head = dialog.isShowing() ? (TextView) dialog.findViewById(R.id.dialogHeaderText) : null;
                if (head != null && header.contentEquals(head.getText())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        ListView list = (ListView) found[0].findViewById(R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        return ((TextView) row).getText().toString();
    }

    /** Lays the view out on a phone-sized screen, so lists and pagers make their rows. */
    static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives the screen a photo as its user would: the button, the permission, "choose from gallery", a real
     * small PNG picked there, then the crop screen run on it and its answer handed back.
     */
    static void givePhoto(Activity activity, View button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.MEDIA_PERMISSION);
        click(button);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.photoRelativeLayout));
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(RoleMenuSupport.picture())));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        idle();
    }

    /** The first view of this type under root (or null). */
    static <T> T find(View root, Class<T> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    private static void collect(View root, Class<?> type, List<View> out) {
        if (type.isInstance(root)) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
    }
}
