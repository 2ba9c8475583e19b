/*
 * Runs a main screen built around a ResideMenu side drawer with seven items, each of which swaps a
 * fragment into main_fragment, retitles the collapsing toolbar, hides the two toolbar buttons and
 * highlights its own item. The fragments, their tags and the profile activity come from small
 * overridable factory methods, so a subclass can reuse the whole navigation with other screens. In
 * parallel it drives a Google Play services location client: it connects in onStart, disconnects
 * in onStop, stores the last known position as latitude and longitude strings in preferences and
 * uploads them through the updateLocation API. A paid gate before live streams, a logout call that
 * clears preferences and a double-back-to-exit rule complete the flow.
 */
package com.raldatix.bailbondsman.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldatix.R;
import com.raldatix.bailbondsman.fragment.BailBondHomeFragment;
import com.raldatix.bailbondsman.fragment.BailBondVideoFragment;
import com.raldatix.bailbondsman.fragment.NotificationFragmentBailBond;
import com.raldatix.bailbondsman.fragment.PleopleContactBailBondFragment;
import com.raldatix.bailbondsman.fragment.ProfileHomeBailBondFragment;
import com.raldatix.citizen.activity.BroadcastActivity;
import com.raldatix.citizen.fragment.ContactSupportFragment;
import com.raldatix.citizen.fragment.WatchLiveStreamsFragment;
import com.raldatix.comman.activity.LoginActivity;
import com.raldatix.fcm.MyFirebaseMessagingService;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.inappbilling.InAppBillingActivity;
import com.raldatix.preference.AppPreference;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Listens to its own menu item clicks, and receives the GoogleApiClient connection callbacks and
 * fused location updates directly, so the location state below lives in the activity.
 */
public class MenuBailBondScreen extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The activity itself, captured at construction, used as the context for dialogs, API clients,
     * Glide and the toolbar helpers.
     */
    private Context mContext = this;
    Toolbar mToolbar;
    /**
     * Looked up inside the collapsing toolbar by setToolBar; every navigation path in this class,
     * as well as onCreate and onResume, sets both to GONE.
     */
    public RelativeLayout goLiveImageView, filterImageView;
    /**
     * Its title names the screen currently shown in main_fragment and is set by each navigation
     * path.
     */
    protected CollapsingToolbarLayout collapsingToolbarLayout;
    String str;

    /*reside menu*/
    protected ResideMenu resideMenu;
    /**
     * onClick tells the items apart by comparing view references against these fields, so they
     * must be the same instances that setUpMenu added to the menu.
     */
    private ResideMenuItem itemHome;
    private ResideMenuItem itemContactYou;
    private ResideMenuItem itemviewmy;
    private ResideMenuItem itemwatchlive;
    private ResideMenuItem itemnotiifcation;
    private ResideMenuItem itemcontactus;
    private ResideMenuItem itemlogout;

    /* location*/
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built by createLocationRequest only when Play services are available; startLocationUpdates
     * passes it to the fused provider.
     */
    private LocationRequest mLocationRequest;
    /**
     * Holds the newest position, written both by displayLocation and by onLocationChanged.
     */
    private Location mLastLocation;
    /**
     * Gates startLocationUpdates in onResume and onConnected; while it stays false no periodic
     * updates are requested and only the last known position is read.
     */
    private boolean mRequestingLocationUpdates = false;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate inflates any layout, lets Calligraphy apply its fonts to
        // every view of this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because setToolBar and setUpMenu look up views in it, and
        // those two must run before changeFragment and setResideMenuItemIconColor below, which use
        // resideMenu and the toolbar buttons.
        setContentView(R.layout.activity_menu);
        /*set toolbar*/
        setToolBar();
        /*set menu*/
        setUpMenu();
        /* read the values passed in the intent */
        getparm();
        /*location*/
        if (checkPlayServices()) {
            // When Play services are missing, mGoogleApiClient stays null, which is why onStart,
            // onPause, onStop, onResume and displayLocation all check it before use.
            buildGoogleApiClient();
            createLocationRequest();
        }

        if (AppUtils.isNetworkConnected()) {
            // The location is uploaded only when coordinates are stored in preferences. With none
            // stored, this asks for the location permission, then tries the last known fix and
            // uploads only if that stored one.
            if (Constants.isStringNullOrBlank(appPreference.getString("latitude"))) {
                checkRequiredPermission(Constants.LOCATION_PERMISSION);
            } else {
                UpdateLocation();
            }
        } else {
            // The first child of android.R.id.content is the root of activity_menu, used as the
            // anchor for the offline snackbar.
            ViewGroup parentLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(this, parentLayout, getResources().getString(R.string.no_internet), "Retry");

        }
        // Home is always put in place on creation, even when getparm has just started another
        // activity from the intent extras, so backing out of that activity lands on home.
        changeFragment(newHomeFragment(), homeTag());
        goLiveImageView.setVisibility(View.GONE);
        filterImageView.setVisibility(View.GONE);
        // The seven flags map in order to home, people contacted, videos, watch live,
        // notifications, contact support and logout; here only home is highlighted.
        setResideMenuItemIconColor(true, false, false, false, false, false, false);

    }

    /**
     * setToolBar
     */
    private void setToolBar() {
        // Finds the toolbar views and must run before anything touches goLiveImageView,
        // filterImageView or collapsingToolbarLayout.
        mToolbar = findViewById(R.id.toolbar);
        collapsingToolbarLayout =  findViewById(R.id.toolbar_layout);
        /*for App bar layout*/
        AppBarLayout mAppBarLayout = findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The up button shows the menu icon and is caught as android.R.id.home in
            // onOptionsItemSelected, where it opens the drawer instead of navigating up.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.menu);
        }

        goLiveImageView = (RelativeLayout) collapsingToolbarLayout.findViewById(R.id.goLiveImageView);
        filterImageView = (RelativeLayout) collapsingToolbarLayout.findViewById(R.id.filterImageView);

        collapsingToolbarLayout.setTitle("Home");
        // The offset listener only logs; the title collapse is handled by the layout itself.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.e("RaldaTix", "onOffsetChanged: ");
            }
        });

        // All four margins are 0 dp converted to pixels, so the title sits flush in the toolbar.
        int left = Constants.getPixelValue(mContext, 0);
        int top = Constants.getPixelValue(mContext, 0);
        int right = Constants.getPixelValue(mContext, 0);
        int bottom = Constants.getPixelValue(mContext, 0);
        mToolbar.setTitleMargin(left, top, right, bottom);

        Constants.setToolBarFragment(collapsingToolbarLayout,mContext);
    }

    /**
     * get Parm
     */
    private void getparm() {
        // Reads the extras that describe where this launch should lead, for example when it comes
        // from a tapped notification; an absent or blank NAVIGATE_SCREEN launches nothing.
        String navigation = getIntent().getStringExtra("NAVIGATE_SCREEN");
        // The notification id arrives as a string and must be a decimal integer for
        // Integer.valueOf before the matching notification is cleared.
        if (getIntent().hasExtra("notification_id")) {
            String notificationId = getIntent().getStringExtra("notification_id");
            if (!Constants.isStringNullOrBlank(notificationId)) {
                MyFirebaseMessagingService.clearNotification(MenuBailBondScreen.this, Integer.valueOf(notificationId));
            }
        }
        if (!Constants.isStringNullOrBlank(navigation)) {
            // broadcast_request opens BroadcastActivity as a subscriber, copying the id, session
            // id and token from this intent.
            if (navigation.equals("broadcast_request")) {
                String id = getIntent().getStringExtra("id");
                String sessionId = getIntent().getStringExtra("sessionId");
                String token = getIntent().getStringExtra("token");
                Intent intent = new Intent(mContext, BroadcastActivity.class);
                intent.putExtra("Type", "Subscriber");
                intent.putExtra("join_id", id);
                intent.putExtra("sessionId", sessionId);
                intent.putExtra("token", token);
                startActivity(intent);
            } else if (navigation.equals("contacted_request")) {
                Intent intent = new Intent(mContext, profileActivityClass());
                intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
                intent.putExtra("type", getIntent().getStringExtra("user_type"));
                intent.putExtra("first_name", getIntent().getStringExtra("first_name"));
                intent.putExtra("last_name", getIntent().getStringExtra("last_name"));
                intent.putExtra("phone", getIntent().getStringExtra("phone"));
                intent.putExtra("email", getIntent().getStringExtra("email"));
                intent.putExtra("city", getIntent().getStringExtra("cityName"));
                intent.putExtra("state", getIntent().getStringExtra("stateName"));
                intent.putExtra("profile_picture", getIntent().getStringExtra(("profile_image")));
                startActivity(intent);
            }
        }
    }

    /*show popup*/
    public void showBroadcasrPayment(String type) {
        // No title and a transparent window background, so only the popup_broadcast_video layout's
        // own drawing is visible.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_broadcast_video);
        /*view*/
        TextView purchaseBroadcastTextView = (TextView) dialog.findViewById(R.id.purchaseBroadcastTextView);
        TextView noThanks = (TextView) dialog.findViewById(R.id.noThanks);
        /*click*/
        purchaseBroadcastTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the connectivity check, so when offline the user gets
                // the snackbar and no billing screen.
                dialog.dismiss();
                if (Constants.isInternetOn(MenuBailBondScreen.this)) {
                    // "adapter" starts billing with request code 207 and Live_Broadcast,
                    // "itemwatchlive" with 209, and any other type with 208 and Broadcast_List.
                    if (type.equals("adapter")) {
                        Intent inAppBillingActivityIntent = new Intent(MenuBailBondScreen.this, InAppBillingActivity.class);
                        inAppBillingActivityIntent.putExtra("INAPP", "broadcast");
                        inAppBillingActivityIntent.putExtra("broadcast_live", "Live_Broadcast");
                        // The result comes back through onActivityResult; 207 >> 16 is 0, so it is
                        // also forwarded to the fragment in main_fragment.
                        startActivityForResult(inAppBillingActivityIntent, 207);
                    } else if (type.equals("itemwatchlive")) {
                        Intent inAppBillingActivityIntent = new Intent(MenuBailBondScreen.this, InAppBillingActivity.class);
                        inAppBillingActivityIntent.putExtra("INAPP", "broadcast");
                        inAppBillingActivityIntent.putExtra("broadcast_live", "itemwatchlive");
                        startActivityForResult(inAppBillingActivityIntent, 209);
                    } else {
                        Intent inAppBillingActivityIntent = new Intent(MenuBailBondScreen.this, InAppBillingActivity.class);
                        inAppBillingActivityIntent.putExtra("INAPP", "broadcast");
                        inAppBillingActivityIntent.putExtra("broadcast_live", "Broadcast_List");
                        startActivityForResult(inAppBillingActivityIntent, 208);
                    }
                } else {
                    ViewGroup parentLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    showSnackbar(parentLayout, getResources().getString(R.string.no_internet), "Retry");
                }

            }
        });
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup can be raised from the watch live menu item, so declining also closes
                // the drawer.
                resideMenu.closeMenu();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * open the menu from the home button
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isBacked;
        // Returning true marks the home button as consumed; every other item falls through to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            isBacked = true;
        } else {
            isBacked = super.onOptionsItemSelected(item);
        }

        return isBacked;
    }

    /**
     * reside menu
     */
    protected void setUpMenu() {
        // Each menu item gets the screen width plus 80 pixels as its width argument; for example a
        // 1080 px wide display gives 1160.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int extraSpace = 80;
        int finalWidth = width + extraSpace;
        // attach to current activity;
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.color.white);
        // menuListener is a field initialised at construction, so it is already non-null when
        // registered here.
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);

        resideMenu.setScaleValue(0.74f);
        // create menu items;
        itemHome = new ResideMenuItem(this, R.mipmap.home, getResources().getString(R.string.home), finalWidth);
        itemContactYou = new ResideMenuItem(this, R.mipmap.people_conected, getResources().getString(R.string.people_contacted), finalWidth);
        itemviewmy = new ResideMenuItem(this, R.mipmap.view_my_recording, getResources().getString(R.string.broadcast_videos), finalWidth);
        itemwatchlive = new ResideMenuItem(this, R.mipmap.watch_live_streams, getResources().getString(R.string.watch_live), finalWidth);
        itemnotiifcation = new ResideMenuItem(this, R.mipmap.notifications, getResources().getString(R.string.notification), finalWidth);
        itemcontactus = new ResideMenuItem(this, R.mipmap.contact_support, getResources().getString(R.string.contact_us), finalWidth);
        itemlogout = new ResideMenuItem(this, R.mipmap.logout, getResources().getString(R.string.logout), finalWidth);

        // The order of addMenuItem calls is the order the items appear in the left drawer.
        resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemContactYou, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemviewmy, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemwatchlive, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemnotiifcation, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemcontactus, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemlogout, ResideMenu.DIRECTION_LEFT);

        // All seven items route to this activity's onClick, which dispatches on the clicked view.
        itemHome.setOnClickListener(this);
        itemContactYou.setOnClickListener(this);
        itemviewmy.setOnClickListener(this);
        itemwatchlive.setOnClickListener(this);
        itemnotiifcation.setOnClickListener(this);
        itemcontactus.setOnClickListener(this);
        itemlogout.setOnClickListener(this);

        // Tapping the drawer header shows the profile fragment; the item highlighting is left as
        // it was because no item matches that screen.
        resideMenu.reside_headder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLiveImageView.setVisibility(View.GONE);
                filterImageView.setVisibility(View.GONE);
                collapsingToolbarLayout.setTitle(getResources().getString(R.string.profile));
                changeFragment(newProfileFragment(), profileTag());
                resideMenu.closeMenu();
            }
        });

        resideMenu.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resideMenu.closeMenu();
            }
        });

        // With swiping disabled both ways, the drawer opens only through the toolbar home button
        // or code that calls openMenu.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);

    }

    /*set icon selected and unselected*/
    public void setResideMenuItemIconColor(boolean mitemHome, boolean mitemContactYOu, boolean mitemviewmy, boolean mitemwatchlive, boolean mitemnotiifcation, boolean mitemcontactus, boolean mitemlogout) {
        itemHome.setResideMenuItemSelect(mitemHome, R.mipmap.home, R.mipmap.active_home);
        itemContactYou.setResideMenuItemSelect(mitemContactYOu, R.mipmap.people_conected, R.mipmap.active_people_conected);
        itemviewmy.setResideMenuItemSelect(mitemviewmy, R.mipmap.view_my_recording, R.mipmap.view_my_recording_blue);
        itemwatchlive.setResideMenuItemSelect(mitemwatchlive, R.mipmap.watch_live_streams, R.mipmap.watch_live_streams_blue);
        itemnotiifcation.setResideMenuItemSelect(mitemnotiifcation, R.mipmap.notifications, R.mipmap.notifications_blue);
        itemcontactus.setResideMenuItemSelect(mitemcontactus, R.mipmap.contact_support, R.mipmap.contact_support_blue);
        itemlogout.setResideMenuItemSelect(mitemlogout, R.mipmap.logout, R.mipmap.logout_blue);
    }

    /**
     * Both callbacks only log; nothing depends on the drawer's open or closed state.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
            Log.e("RaldaTix", "openMenu: ");
        }

        @Override
        public void closeMenu() {
            Log.e("RaldaTix", "closeMenu: ");
        }
    };

    /*on Destroy*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every JZVideoPlayer instance so playback started in a fragment does not outlive
        // the activity.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is handed to resideMenu and its return value is returned as is, without
        // calling super here.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        // Each branch sets the title, hides the toolbar buttons and replaces the fragment only
        // when the one under its tag is not already visible, so selecting the current screen just
        // closes the drawer instead of recreating it.
        if (view == itemHome) {
            collapsingToolbarLayout.setTitle("Home");
            goLiveImageView.setVisibility(View.GONE);
            filterImageView.setVisibility(View.GONE);

            String tag = homeTag();
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (myFragment != null && myFragment.isVisible()) {
                resideMenu.closeMenu();
            } else {
                changeFragment(newHomeFragment(), tag);
                resideMenu.closeMenu();
            }
            setResideMenuItemIconColor(true, false, false, false, false, false, false);
        } else if (view == itemContactYou) {
            // Kept in its own public method so the same switch can be made from outside this click
            // handler.
            setPeopleContacted();

        } else if (view == itemviewmy) {

            collapsingToolbarLayout.setTitle(getResources().getString(R.string.broadcast_videos));
            goLiveImageView.setVisibility(View.GONE);
            filterImageView.setVisibility(View.GONE);

            String tag = videoTag();
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (myFragment != null && myFragment.isVisible()) {
                resideMenu.closeMenu();
            } else {
                changeFragment(newVideoFragment(), tag);
                resideMenu.closeMenu();
            }

            setResideMenuItemIconColor(false, false, true, false, false, false, false);

        } else if (view == itemwatchlive) {

            // A broadcast_status of exactly "false" shows the purchase popup and leaves the
            // highlight unchanged; any other stored value opens the live streams screen.
            if (appPreference.getString("broadcast_status").equals("false")) {
                showBroadcasrPayment("itemwatchlive");
            } else {
                collapsingToolbarLayout.setTitle("Watch Live Streams");
                goLiveImageView.setVisibility(View.GONE);
                filterImageView.setVisibility(View.GONE);

                String tag = "WATCH_LIVE_STREAMS_FRAGMENT";
                Fragment myFragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (myFragment != null && myFragment.isVisible()) {
                    resideMenu.closeMenu();
                } else {
                    changeFragment(new WatchLiveStreamsFragment(), tag);
                    resideMenu.closeMenu();
                }
                setResideMenuItemIconColor(false, false, false, true, false, false, false);
            }


        } else if (view == itemnotiifcation) {
            collapsingToolbarLayout.setTitle("Notifications");
            goLiveImageView.setVisibility(View.GONE);
            filterImageView.setVisibility(View.GONE);

            String tag = notificationTag();
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (myFragment != null && myFragment.isVisible()) {
                resideMenu.closeMenu();
            } else {
                changeFragment(newNotificationFragment(), tag);
                resideMenu.closeMenu();
            }
            setResideMenuItemIconColor(false, false, false, false, true, false, false);
        } else if (view == itemcontactus) {
            collapsingToolbarLayout.setTitle("Contact Support");
            goLiveImageView.setVisibility(View.GONE);
            filterImageView.setVisibility(View.GONE);

            String tag = "CONTACT_SUPPORT_FRAGMENT";
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (myFragment != null && myFragment.isVisible()) {
                resideMenu.closeMenu();
            } else {
                changeFragment(new ContactSupportFragment(), tag);
                resideMenu.closeMenu();
            }
            setResideMenuItemIconColor(false, false, false, false, false, true, false);
        } else if (view == itemlogout) {
            goLiveImageView.setVisibility(View.GONE);
            filterImageView.setVisibility(View.GONE);
            showLogoutDialog();
            setResideMenuItemIconColor(false, false, false, false, false, false, true);
        }

        // Runs for every click, including views matching no branch, so the drawer is always closed
        // afterwards.
        resideMenu.closeMenu();
    }

    /**
     * Shows the people contacted screen and highlights its item, following the same visible-tag
     * check as the menu branches.
     */
    public void setPeopleContacted() {
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.people_contacted));
        goLiveImageView.setVisibility(View.GONE);
        filterImageView.setVisibility(View.GONE);
        String tag = peopleContactedTag();
        Fragment myFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (myFragment != null && myFragment.isVisible()) {
            resideMenu.closeMenu();
        } else {
            changeFragment(newPeopleContactedFragment(), tag);
            resideMenu.closeMenu();
        }

        setResideMenuItemIconColor(false, true, false, false, false, false, false);
    }

    /*the screens (and their tags) that MenuLawyerScreen replaces with the lawyer's own*/
    protected Fragment newHomeFragment() {
        // Each tag returned here must differ from the others, because the navigation code uses
        // findFragmentByTag to decide whether a screen is already showing.
        return new BailBondHomeFragment();
    }

    protected String homeTag() {
        return "BAIL_BOND_HOME_FRAGMENT";
    }

    protected Fragment newPeopleContactedFragment() {
        return new PleopleContactBailBondFragment();
    }

    protected String peopleContactedTag() {
        return "PLEOPLE_CONTACT_BAIL_BOND_FRAGMENT";
    }

    protected Fragment newVideoFragment() {
        return new BailBondVideoFragment();
    }

    protected String videoTag() {
        return "BAIL_BOND_VIDEO_FRAGMENT";
    }

    protected Fragment newNotificationFragment() {
        return new NotificationFragmentBailBond();
    }

    protected String notificationTag() {
        return "NotificationFragmentBailBond";
    }

    protected Fragment newProfileFragment() {
        return new ProfileHomeBailBondFragment();
    }

    protected String profileTag() {
        return "ProfileHomeBailBondFragment";
    }

    /**
     * getparm launches this class for a contacted_request navigation.
     */
    protected Class<?> profileActivityClass() {
        return CitizenProfileActivityBailBond.class;
    }

    /**
     * on change tab fragment
     *
     * @param targetFragment Fragment
     * @param fragmentTag    String
     */
    protected void changeFragment(Fragment targetFragment, String fragmentTag) {
        // Views registered on resideMenu's ignored list may belong to the outgoing fragment, so
        // the list is emptied before the swap.
        resideMenu.clearIgnoredViewList();
        // A plain commit, so this must be called while the activity's state is not yet saved,
        // otherwise the fragment manager throws IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, fragmentTag).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    /*logout*/
    protected void showLogoutDialog() {
        // Asks for logout confirmation in a non-cancellable dialog with a transparent background;
        // only the yes and no buttons close it.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_log_out);

        TextView textviewYes = (TextView) dialog.findViewById(R.id.button_ok);
        TextView textViewNo = (TextView) dialog.findViewById(R.id.button_cancel);

        textviewYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Connectivity is checked after the dialog closes; offline, a snackbar is shown
                // and no request is sent.
                if (Constants.isInternetOn(mContext)) {
                    logOutAPI();
                } else {
                    ViewGroup parentLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    showSnackbar(parentLayout, getResources().getString(R.string.no_internet), "Retry");
                }
            }
        });
        textViewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*Api Call*/
    public void logOutAPI() {
        // Sends the stored access token to the logout endpoint and blocks the screen with a
        // progress dialog until a response or failure arrives.
        Api api = ApiFactory.getClient(mContext).create(Api.class);
        String access_token = AppPreference.getInstance(mContext).getString("access_token");
        final Call<ResponseBody> call = api.logOutAPI(access_token);
        Log.e("RaldaTix", "API LOGOUT API------------------->>>>>:" + call.request().url());
        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
        Constants.showProgressDialog(mContext, "Logout");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(output);
                        Log.d("tag", jsonObject.toString(1));
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse  API LOGOUT API=" + jsonObject.toString());
                            // On a "true" success flag every stored preference is wiped, including
                            // the token and stored location, before returning to LoginActivity.
                            AppPreference.getInstance(mContext).clearPref();
                            Intent exitApp = new Intent(mContext, LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK empties the back stack, so back from the
                            // login screen cannot return here.
                            exitApp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(exitApp);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();

                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(jsonObject, mContext);
                        }
                    } else {
                        // 401 raises the session-expired alert, 400, 403, 404 and 500 show a
                        // message mapped from the code, and any other failing status, for example
                        // 422, has its body parsed as JSON for the error text.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                            if (response.code() == 401) {
                                Constants.showSessionExpireAlert(mContext);
                            } else {
                                Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);
                            }
                        } else {
                            String message = ErrorUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(message);
                            Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mContext);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON ends here, with the general failure message.
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                    Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mContext);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network-level failure only removes the progress dialog, with no message to the
                // user.
                Constants.hideProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever fragment currently fills main_fragment, looked up by container id rather than
        // by tag.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // A request a fragment started (its index in the upper 16 bits) already reached it through
        // super, so only the activity's own requests are forwarded to whichever fragment currently
        // fills main_fragment. After that, the activity itself acts on resultCode, not requestCode.
        if ((requestCode >> 16) == 0) {
            // For example, request code 207 gives 207 >> 16 = 0 and is forwarded, while a
            // fragment's request arriving as 65743 gives 1 and is not.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Result code 210 switches to the broadcast videos fragment under its title and
        // highlights the "view my" item.
        if (resultCode == 210) {

            collapsingToolbarLayout.setTitle(getResources().getString(R.string.broadcast_videos));
            goLiveImageView.setVisibility(View.GONE);
            filterImageView.setVisibility(View.GONE);

            String tag = videoTag();
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (myFragment != null && myFragment.isVisible()) {
                resideMenu.closeMenu();
            } else {
                changeFragment(newVideoFragment(), tag);
                resideMenu.closeMenu();
            }

            setResideMenuItemIconColor(false, false, true, false, false, false, false);
        } else if (resultCode == 212) {

            collapsingToolbarLayout.setTitle("Watch Live Streams");
            goLiveImageView.setVisibility(View.GONE);
            filterImageView.setVisibility(View.GONE);

            String tag = "WATCH_LIVE_STREAMS_FRAGMENT";
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (myFragment != null && myFragment.isVisible()) {
                resideMenu.closeMenu();
            } else {
                changeFragment(new WatchLiveStreamsFragment(), tag);
                resideMenu.closeMenu();
            }
            setResideMenuItemIconColor(false, false, false, true, false, false, false);
        }
    }


    /**
     * Set by the first back press and cleared two seconds later; a second press while it is true
     * lets the activity close.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only show the toast twice,
        // since the flag was cleared at 2000 ms.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(getApplicationContext(), "Double tap to exit.", Toast.LENGTH_SHORT).show();
        // Created on the main thread, so the reset runs on the main looper alongside the back
        // presses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        // The drawer header is refreshed from preferences on every resume so name or picture
        // changes made in other screens appear here.
        super.onResume();
        showProfile();
        // The result is ignored here; the call is kept for its side effects, an error dialog or
        // closing the activity.
        checkPlayServices();
        goLiveImageView.setVisibility(View.GONE);
        filterImageView.setVisibility(View.GONE);

        // Updates resume only for a connected client and only when requested; onConnected covers
        // the case where the connection finishes later.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * Fills the drawer header from preferences: the picture only when a URL is stored, the name
     * always, each part capitalised separately.
     */
    public void showProfile() {
        String profile_image = appPreference.getString("profile_picture");
        String user_name = appPreference.getString("first_name");
        String lastName = appPreference.getString("last_name");
        if (!Constants.isStringNullOrBlank(profile_image)) {
            // A half-size thumbnail is shown first, the default avatar while loading, and the
            // result is kept in Glide's disk cache.
            Glide.with(mContext).load(profile_image).crossFade().thumbnail(.5f).placeholder(R.mipmap.defult_user).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(resideMenu.profileImage);
        }
        resideMenu.tv_user_name.setText(Constants.wordFirstCap(user_name) + " " + Constants.wordFirstCap(lastName));
    }

    @Override
    protected void onStart() {
        // Pairs with the disconnect in onStop; onConnected is called back once the connection
        // completes.
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();
        // Updates stop while paused and restart in onResume if still wanted.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the new position and toasts, then displayLocation re-reads the last known
        // location into preferences; no upload happens here.
        mLastLocation = location;
        Toast.makeText(getApplicationContext(), "Location changed!",
                Toast.LENGTH_SHORT).show();
        displayLocation();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // A first fix stored only now (the permission came before the client connected) is
        // uploaded as onCreate would have.
        boolean noFix = Constants.isStringNullOrBlank(appPreference.getString("latitude"));
        // noFix is taken before displayLocation writes, so the upload runs only when this call
        // stored the first coordinates and the network is up.
        displayLocation();
        if (noFix && !Constants.isStringNullOrBlank(appPreference.getString("latitude")) && AppUtils.isNetworkConnected()) {
            UpdateLocation();
        }
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is reopened right away.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connection is only logged; location features then stay idle until the next
        // onStart.
        Log.i("RaldaTix", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Registers this activity for both connection callbacks and adds the location API; the client
     * is not connected until onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    protected void createLocationRequest() {
        // Asks for high-accuracy updates every 10000 ms, no more often than every 5000 ms, and
        // only after a move of at least 10 metres.
        mLocationRequest = new LocationRequest();
        int updateInterval = 10000;
        mLocationRequest.setInterval(updateInterval);
        int fatestInterval = 5000;
        mLocationRequest.setFastestInterval(fatestInterval);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        int displacement = 10;
        mLocationRequest.setSmallestDisplacement(displacement);
    }

    /**
     * Returns true only when Play services report SUCCESS; a recoverable problem shows Google's
     * error dialog, any other closes the activity after a toast, and both return false.
     */
    private boolean checkPlayServices() {
        boolean isServiceAvabile = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // 1000 >> 16 is 0, so the dialog's result is also forwarded to the current
                // fragment by onActivityResult.
                int playServicesResolutionRequest = 1000;
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, playServicesResolutionRequest).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            isServiceAvabile = false;
        }
        return isServiceAvabile;
    }

    protected void startLocationUpdates() {
        // Either fine or coarse permission is enough. With neither (onCreate asked for them),
        // nothing is requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    protected void stopLocationUpdates() {
        // Must be called with a connected client, which onPause checks first.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this);
    }

    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted() {
        super.invokedWhenNoOrAllreadyPermissionGranted();
        displayLocation();
        if (!Constants.isStringNullOrBlank(appPreference.getString("latitude"))) {
            UpdateLocation();
        }
    }

    @Override
    public void invokedWhenPermissionGranted() {
        // A fresh grant follows the same steps as an earlier one.
        super.invokedWhenPermissionGranted();
        invokedWhenNoOrAllreadyPermissionGranted();
    }

    /**
     * Reads the fused provider's last known position into mLastLocation and preferences; with no
     * permission or a null position, preferences keep their previous values.
     */
    public void displayLocation() {
        // The last fix can be asked for only through a connected client; onConnected asks again.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();
                // Doubles are stored through string concatenation, for example 40.7128 becomes
                // "40.7128", and UpdateLocation sends these strings as they are.
                appPreference.setString("latitude", "" + latitude);
                appPreference.setString("longitude", "" + longitude);
            }
        }
    }

    /*updateLocation*/
    public void UpdateLocation() {
        // Sends the access token and the stored coordinate strings; a "true" reply is only logged,
        // while error statuses follow the same mapping as logOutAPI.
        Api api = ApiFactory.getClient(mContext).create(Api.class);
        String access_token = AppPreference.getInstance(mContext).getString("access_token");
        final Call<ResponseBody> call = api.updateLocation(access_token, appPreference.getString("latitude"), appPreference.getString("longitude"));
        Log.e("RaldaTix", "API UpdateLocation API------------------->>>>>:" + call.request().url());
        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
        // The progress dialog stays up until onResponse or onFailure hides it.
        Constants.showProgressDialog(mContext, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(output);
                        Log.d("tag", jsonObject.toString(1));
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse  API UpdateLocation API=" + jsonObject.toString());
                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(jsonObject, mContext);
                        }
                    } else {
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                            if (response.code() == 401) {
                                Constants.showSessionExpireAlert(mContext);
                            } else {
                                Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);
                            }
                        } else {
                            String message = ErrorUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(message);
                            Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mContext);
                        }
                    }
                } catch (JSONException e) {
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure removes the progress dialog without retrying or telling the
                // user.
                Constants.hideProgressDialog();
            }
        });
    }
}
