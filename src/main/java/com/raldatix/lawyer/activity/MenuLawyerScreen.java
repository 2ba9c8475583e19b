/*
 * Fills MenuBailBondScreen's menu with the lawyer's screens by overriding its hooks. Each screen
 * comes as a method that builds a new fragment, paired with a method that gives that fragment's
 * tag. profileActivityClass names the activity that opens a citizen's profile. The menu, location
 * upload, push handling, purchase popup and logout all stay in the base class.
 */
package com.raldatix.lawyer.activity;

import android.support.v4.app.Fragment;

import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.lawyer.fragment.LawyerHomeFragment;
import com.raldatix.lawyer.fragment.LawyerVideoFragment;
import com.raldatix.lawyer.fragment.NotificationFragmentLawyer;
import com.raldatix.lawyer.fragment.PleopleContactFragment;
import com.raldatix.lawyer.fragment.ProfileHomeFragment;

/**
 * The lawyer's menu screen: the same menu, location upload, push routing, purchase popup and
 * logout as MenuBailBondScreen, showing the lawyer's own screens.
 */
public class MenuLawyerScreen extends MenuBailBondScreen {

    @Override
    protected Fragment newHomeFragment() {
        // Each call returns a new instance, so this hook keeps nothing from an earlier showing of
        // the screen.
        return new LawyerHomeFragment();
    }

    @Override
    protected String homeTag() {
        return "LAWYER_HOME_FRAGMENT";
    }

    @Override
    protected Fragment newPeopleContactedFragment() {
        return new PleopleContactFragment();
    }

    @Override
    protected String peopleContactedTag() {
        return "PLEOPLE_CONTACT_FRAGMENT";
    }

    @Override
    protected Fragment newVideoFragment() {
        return new LawyerVideoFragment();
    }

    @Override
    protected String videoTag() {
        return "LAWYER_VIDEO_FRAGMENT";
    }

    @Override
    protected Fragment newNotificationFragment() {
        return new NotificationFragmentLawyer();
    }

    @Override
    protected String notificationTag() {
        return "NotificationFragmentLawyer";
    }

    @Override
    protected Fragment newProfileFragment() {
        return new ProfileHomeFragment();
    }

    @Override
    protected String profileTag() {
        return "ProfileHomeFragment";
    }

    @Override
    protected Class<?> profileActivityClass() {
        // Unqualified, so this is the CitizenProfileActivity of this package, not the bail
        // bondsman's one.
        return CitizenProfileActivity.class;
    }
}
