package com.raldatix.bailbondsman.fragment;

import com.raldatix.bailbondsman.activity.CitizenProfileActivityBailBond;
import com.raldatix.lawyer.fragment.NotificationFragmentLawyer;

/**
 * The bail bondsman's notifications; a contact request opens CitizenProfileActivityBailBond.
 */
public class NotificationFragmentBailBond extends NotificationFragmentLawyer {

    @Override
    protected Class<?> profileActivityClass() {
        return CitizenProfileActivityBailBond.class;
    }
}
