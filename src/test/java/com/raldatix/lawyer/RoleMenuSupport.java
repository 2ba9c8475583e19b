package com.raldatix.lawyer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.raldatix.R;
import com.raldatix.TestBackend;
import com.raldatix.helper.Constants;
import com.special.ResideMenu.ResideMenuItem;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Starts the lawyer / bail bondsman menus behind the login and reads what they show (test support only). */
public final class RoleMenuSupport {

    private RoleMenuSupport() {
    }

    /** A new signed-in account of this type, stored in the prefs as after login, location allowed; returns the login data. */
    public static JSONObject login(String userType) throws Exception {
        JSONObject data = TestBackend.account(userType, userType.charAt(0) + "" + System.nanoTime() + "@example.com");
        TestBackend.storeLogin(RuntimeEnvironment.getApplication(), data);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.LOCATION_PERMISSION);
        return data;
    }

    /** A new citizen account (not stored in the prefs). */
    public static JSONObject citizen() throws Exception {
        return TestBackend.account("citizen", "cit" + System.nanoTime() + "@example.com");
    }

    public static <T extends AppCompatActivity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static <T extends AppCompatActivity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Clicks the side-menu item with this title. */
    public static void clickMenuItem(Activity activity, String title) {
        View item = find(activity.getWindow().getDecorView(), title, ResideMenuItem.class);
        if (item == null) {
            throw new AssertionError("no menu item " + title);
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of this type under root that shows (or contains a TextView showing) this text. */
    public static View find(View root, String text, Class<?> type) {
        if (type.isInstance(root) && shows(root, text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        return view instanceof ViewGroup && find(view, text, TextView.class) != null;
    }

    public static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    public static String title(Activity activity) {
        CollapsingToolbarLayout toolbarLayout = activity.findViewById(R.id.toolbar_layout);
        return String.valueOf(toolbarLayout.getTitle());
    }

    /** The page of a pager that holds this view. */
    public static View pageOf(View pager, View inside) {
        View view = inside;
        while (view.getParent() != pager) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks a view of the latest dialog (popup, logout question...). */
    public static void clickInLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A broadcast that another user (a new citizen) went live with at this place and saved under its name; returns its id. */
    public static String savedBroadcast(String name) throws Exception {
        String token = citizen().getString("access_token");
        String id = TestBackend.post("start-broadcast", token, "location", name, "latitude", "30.27",
                "longitude", "-97.74").getJSONObject("data").getString("id");
        TestBackend.post("end-broadcast", token, "id", id, "title", name, "video_type", "end");
        return id;
    }

    /** A field of the user's data as the server holds it ("" when it can't be read). */
    public static String userField(String token, String field) {
        try {
            return TestBackend.get("get-user", token).getJSONObject("data").optString(field);
        } catch (Exception e) {
            return "";
        }
    }

    /** Measures and lays out a list or pager on a phone-sized area, so its rows / pages exist. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Lays out a list and taps its row (a touch down and up at the row's centre). */
    public static void tapRow(RecyclerView list, int position) {
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The address of a new small picture file, which the image loader reads as it reads a download. */
    public static String picture() throws IOException {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "row" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return Uri.fromFile(png).toString();
    }

    /**
     * Binds row 0 (which has a picture) to a row's views and waits for the picture, then binds the same views to
     * row 1 (which has none), as a scrolled list reuses them; returns the resource that row 1 then shows.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int reusedRowImage(RecyclerView.Adapter adapter, int imageId) throws InterruptedException {
        RecyclerView.ViewHolder holder = rowViews(adapter);
        adapter.bindViewHolder(holder, 0);
        ImageView image = holder.itemView.findViewById(imageId);
        TestBackend.await(() -> image.getDrawable() instanceof GlideDrawable);
        adapter.bindViewHolder(holder, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** One row's views of this adapter, made and laid out as a list makes them. */
    public static <VH extends RecyclerView.ViewHolder> VH rowViews(RecyclerView.Adapter<VH> adapter) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        VH holder = adapter.createViewHolder(list, 0);
        layout(holder.itemView);
        return holder;
    }

    /** Makes the fragment's view again (detached and attached, as a back stack does). */
    public static void remakeView(AppCompatActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }
}
