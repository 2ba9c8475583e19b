package com.raldatix.bailbondsman.fragment;

import com.raldatix.bailbondsman.activity.CitizenProfileActivityBailBond;
import com.raldatix.lawyer.fragment.PleopleContactFragment;

/**
 * People who contacted the bail bondsman; a row opens CitizenProfileActivityBailBond.
 */
public class PleopleContactBailBondFragment extends PleopleContactFragment {

    @Override
    protected Class<?> profileActivityClass() {
        return CitizenProfileActivityBailBond.class;
    }
}
