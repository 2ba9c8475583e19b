/*
 * Builds the citizen's side menu on top of MenuBailBondScreen and routes its taps to fragments.
 * setUpMenu creates one ResideMenuItem per entry of titles, with icons and activeIcons at the same
 * indexes, which the HOME to LOGOUT constants name. onClick turns the tapped item into its index,
 * swaps in the fragment from newFragment under a tag, sets the toolbar buttons through
 * showToolbarButtons and highlights the item through setItemSelect. The overridden hooks
 * (setUpMenu, the home and profile fragments and tags, setResideMenuItemIconColor) give the parent
 * the citizen's versions of its own pieces.
 */
package com.raldatix.citizen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

import com.raldatix.R;
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.citizen.fragment.CitizenListFragment;
import com.raldatix.citizen.fragment.CitizenProfileFragment;
import com.raldatix.citizen.fragment.ContactSupportFragment;
import com.raldatix.citizen.fragment.HomeFragment;
import com.raldatix.citizen.fragment.TopRatedPoliceFragment;
import com.raldatix.citizen.fragment.ViewMyRecordingFragment;
import com.raldatix.citizen.fragment.WatchLiveStreamsFragment;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.util.Arrays;

/**
 * The citizen's menu screen: the toolbar, location upload, push extras, logout and double-back
 * exit of MenuBailBondScreen, with the citizen's own menu and screens. The toolbar's go-live button
 * (shown on home) starts a broadcast; the filter button (shown on my recordings) searches them.
 */
public class MenuScreen extends MenuBailBondScreen {

    /**
     * Lets the anonymous go-live listener build its Intent.
     */
    private Context mContext = this;

    /*reside menu, in this order*/
    private ResideMenuItem[] items;
    /**
     * titles, icons and activeIcons are parallel: entry i of each belongs to menu item i, so an
     * entry added to one must be added at the same place in all three.
     */
    private final int[] titles = {R.string.home, R.string.top_rated_police, R.string.my_recordings, R.string.watch_live,
            R.string.lawyers_directory, R.string.recently_contacted_lawyers, R.string.notification,
            R.string.previously_broadcasted_videos, R.string.contact_us, R.string.logout};
    private final int[] icons = {R.mipmap.home, R.mipmap.top_rated_police, R.mipmap.view_my_recording, R.mipmap.watch_live_streams,
            R.mipmap.lawyers_directory, R.mipmap.people_conected, R.mipmap.notifications,
            R.mipmap.previous_broadcast, R.mipmap.contact_support, R.mipmap.logout};
    private final int[] activeIcons = {R.mipmap.active_home, R.mipmap.top_rated_police_blue, R.mipmap.view_my_recording_blue, R.mipmap.watch_live_streams_blue,
            R.mipmap.lawyers_directory_blue, R.mipmap.active_people_conected, R.mipmap.notifications_blue,
            R.mipmap.previous_broadcast_blue, R.mipmap.contact_support_blue, R.mipmap.logout_blue};
    /**
     * These indexes must follow the order of the three arrays; LOGOUT is the last item.
     */
    private static final int HOME = 0, TOP_RATED = 1, RECORDINGS = 2, WATCH_LIVE = 3, DIRECTORY = 4, RECENT_LAWYERS = 5,
            NOTIFICATIONS = 6, BROADCASTS = 7, CONTACT_US = 8, LOGOUT = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*go live*/
        goLiveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BroadcastActivity with Type "Publisher", the extra this screen passes to
                // start a broadcast.
                Intent intent = new Intent(mContext, BroadcastActivity.class);
                intent.putExtra("Type", "Publisher");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setUpMenu() {
        // Each item is given the screen width plus 80 pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int finalWidth = displayMetrics.widthPixels + 80;
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.color.white);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.74f);
        // One item per title, added to the left menu in array order, each sending its clicks to
        // this activity's onClick.
        items = new ResideMenuItem[titles.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new ResideMenuItem(this, icons[i], getResources().getString(titles[i]), finalWidth);
            resideMenu.addMenuItem(items[i], ResideMenu.DIRECTION_LEFT);
            items[i].setOnClickListener(this);
        }
        // Tapping the menu header always shows a new profile fragment, and both toolbar buttons
        // are hidden because that fragment is neither home nor recordings.
        resideMenu.reside_headder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsingToolbarLayout.setTitle(getResources().getString(R.string.profile));
                changeFragment(newProfileFragment(), profileTag());
                showToolbarButtons(null);
                resideMenu.closeMenu();
            }
        });
        resideMenu.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resideMenu.closeMenu();
            }
        });
        // With both swipe directions off, swiping does not move the menu.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity in items; a view that is not a menu item gives -1 and only
        // closes the menu.
        int index = Arrays.asList(items).indexOf(view);
        // Logout shows its dialog and highlights its item without changing the fragment on screen.
        if (index == LOGOUT) {
            showToolbarButtons(null);
            showLogoutDialog();
            setItemSelect(LOGOUT);
        } else if (index >= 0) {
            // A screen already showing is kept; otherwise its fragment replaces the current one.
            collapsingToolbarLayout.setTitle(getResources().getString(titles[index]));
            // Home uses homeTag so it shares the tag with the parent's hook; every other item gets
            // "CITIZEN_MENU_" plus its index, e.g. "CITIZEN_MENU_4" for the lawyers directory.
            String tag = index == HOME ? homeTag() : "CITIZEN_MENU_" + index;
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag(tag);
            // A fragment found under the tag but not visible is replaced by a new one, so coming
            // back to a screen builds it afresh.
            if (myFragment == null || !myFragment.isVisible()) {
                myFragment = newFragment(index);
                changeFragment(myFragment, tag);
            }
            // The buttons follow whichever fragment is now meant to show, kept or new.
            showToolbarButtons(myFragment);
            setItemSelect(index);
        }
        resideMenu.closeMenu();
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case HOME:
                return newHomeFragment();
            case TOP_RATED:
                return new TopRatedPoliceFragment();
            case RECORDINGS:
                return new ViewMyRecordingFragment();
            case WATCH_LIVE:
                return new WatchLiveStreamsFragment();
            case DIRECTORY:
                return CitizenListFragment.newInstance(CitizenListFragment.LAWYERS_DIRECTORY);
            case RECENT_LAWYERS:
                return CitizenListFragment.newInstance(CitizenListFragment.RECENT_LAWYERS);
            case NOTIFICATIONS:
                return CitizenListFragment.newInstance(CitizenListFragment.NOTIFICATIONS);
            case BROADCASTS:
                return CitizenListFragment.newInstance(CitizenListFragment.BROADCASTS);
            // Only CONTACT_US reaches this default: onClick handles LOGOUT itself and passes only
            // indexes 0 to 8 here.
            default:
                return new ContactSupportFragment();
        }
    }

    /*go live on home, the search button on my recordings, nothing elsewhere*/
    private void showToolbarButtons(Fragment fragment) {
        // A null fragment, as from the header and logout, hides both buttons.
        goLiveImageView.setVisibility(fragment instanceof HomeFragment ? View.VISIBLE : View.GONE);
        filterImageView.setVisibility(fragment instanceof ViewMyRecordingFragment ? View.VISIBLE : View.GONE);
    }

    private void setItemSelect(int selected) {
        // Only the selected item shows its active icon; a value outside 0 to 9, such as -1, leaves
        // every item inactive.
        for (int i = 0; i < items.length; i++) {
            items[i].setResideMenuItemSelect(i == selected, icons[i], activeIcons[i]);
        }
    }

    /*MenuBailBondScreen highlights its seven items through this; they map onto the citizen's*/
    @Override
    public void setResideMenuItemIconColor(boolean mitemHome, boolean mitemContactYOu, boolean mitemviewmy, boolean mitemwatchlive, boolean mitemnotiifcation, boolean mitemcontactus, boolean mitemlogout) {
        // The first true flag wins in this order; e.g. only mitemwatchlive true selects WATCH_LIVE
        // (3), and none of the mapped flags true gives -1, which clears every highlight.
        setItemSelect(mitemHome ? HOME : mitemviewmy ? RECORDINGS : mitemwatchlive ? WATCH_LIVE
                : mitemnotiifcation ? NOTIFICATIONS : mitemcontactus ? CONTACT_US : mitemlogout ? LOGOUT : -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MenuBailBondScreen hides both toolbar buttons; the screen showing decides.
        showToolbarButtons(getSupportFragmentManager().findFragmentById(R.id.main_fragment));
    }

    @Override
    protected Fragment newHomeFragment() {
        // showToolbarButtons recognises this fragment by its type to show the go-live button.
        return new HomeFragment();
    }

    @Override
    protected String homeTag() {
        return "HOME_FRAGMENT";
    }

    @Override
    protected Fragment newProfileFragment() {
        // Built again on each header tap and kept under profileTag.
        return new CitizenProfileFragment();
    }

    @Override
    protected String profileTag() {
        return "CITIZEN_PROFILE_FRAGMENT";
    }
}
