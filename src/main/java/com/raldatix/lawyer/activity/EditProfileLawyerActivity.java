package com.raldatix.lawyer.activity;

import com.raldatix.bailbondsman.activity.EditProfileBailBondActivity;

/**
 * Edits the lawyer's profile exactly as EditProfileBailBondActivity does (same layout, checks and
 * update call); after a first save it leads to the lawyer's menu.
 */
public class EditProfileLawyerActivity extends EditProfileBailBondActivity {

    @Override
    protected Class<?> menuScreenClass() {
        return MenuLawyerScreen.class;
    }
}
