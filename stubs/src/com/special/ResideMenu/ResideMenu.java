/*
 * Replacement for the ResideMenu side-menu library (the customised fork the menu screens use):
 * a left menu panel laid over the activity's content, holding a close icon, a header with the
 * user's picture and name, and the menu items. openMenu shows it, closeMenu hides it.
 * Swipe gestures are not part of this replacement (the app disables them in both directions).
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ResideMenu {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    /* header row (picture + name); the screen sets its click listener */
    public LinearLayout reside_headder;
    /* close icon */
    public ImageView iv_icon;
    public ImageView profileImage;
    public TextView tv_user_name;

    private final Activity activity;
    private final FrameLayout menuLayout;
    private final LinearLayout itemsLayout;
    private View contentView;
    private OnMenuListener menuListener;
    private float scaleValue = 1f;
    private boolean opened;

    public ResideMenu(Activity activity) {
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        menuLayout = new FrameLayout(activity);
        menuLayout.setClickable(true); // touches on the open menu never fall through to the content
        menuLayout.setVisibility(View.GONE);

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);

        iv_icon = new ImageView(activity);
        iv_icon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density));
        iconParams.gravity = Gravity.END;
        column.addView(iv_icon, iconParams);

        reside_headder = new LinearLayout(activity);
        reside_headder.setOrientation(LinearLayout.HORIZONTAL);
        reside_headder.setGravity(Gravity.CENTER_VERTICAL);
        reside_headder.setClickable(true);
        reside_headder.setPadding(0, pad, 0, pad);
        profileImage = new ImageView(activity);
        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        reside_headder.addView(profileImage, new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density)));
        tv_user_name = new TextView(activity);
        tv_user_name.setTextColor(Color.BLACK);
        tv_user_name.setTextSize(18);
        tv_user_name.setPadding(pad, 0, 0, 0);
        reside_headder.addView(tv_user_name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(reside_headder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        itemsLayout = new LinearLayout(activity);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        column.addView(itemsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuLayout.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /* background of the menu panel: a colour or drawable resource */
    public void setBackground(int resId) {
        menuLayout.setBackgroundResource(resId);
    }

    /* lays the (hidden) menu panel over the activity's content view; call after setContentView */
    public void attachToActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        content.addView(menuLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /* scale applied to the activity's content while the menu is open */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /* items of both directions go to the one panel, in the order added */
    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        itemsLayout.addView(menuItem);
    }

    public void openMenu(int direction) {
        if (opened) {
            return;
        }
        opened = true;
        menuLayout.setVisibility(View.VISIBLE);
        menuLayout.bringToFront();
        if (contentView != null) {
            contentView.setScaleX(scaleValue);
            contentView.setScaleY(scaleValue);
        }
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        if (!opened) {
            return;
        }
        opened = false;
        menuLayout.setVisibility(View.GONE);
        if (contentView != null) {
            contentView.setScaleX(1f);
            contentView.setScaleY(1f);
        }
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    /* swiping is not implemented here, so there is nothing to disable */
    public void setSwipeDirectionDisable(int direction) {
    }

    /* no view is ever ignored (ignored views only matter to swipe gestures) */
    public void clearIgnoredViewList() {
    }

    /*
     * Called from the activity's own dispatchTouchEvent, whose result it returns: does what
     * Activity.dispatchTouchEvent does (window first, then the activity's onTouchEvent), so it
     * must not call activity.dispatchTouchEvent (that would come back here).
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activity.onUserInteraction();
        }
        if (activity.getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return activity.onTouchEvent(ev);
    }

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }
}
