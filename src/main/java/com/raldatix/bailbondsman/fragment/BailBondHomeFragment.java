package com.raldatix.bailbondsman.fragment;

import android.support.v4.view.PagerAdapter;

import com.raldatix.bailbondsman.adapter.BailVideoPagerAdapter;
import com.raldatix.lawyer.Bean.VideoBean;
import com.raldatix.lawyer.fragment.LawyerHomeFragment;

import java.util.List;

/**
 * Home of the bail bondsman's menu: LawyerHomeFragment's pager of saved broadcasts shown through
 * BailVideoPagerAdapter. BailBondHomeFragment.ItemEventListener, which that adapter names, is the
 * one inherited from LawyerHomeFragment.
 */
public class BailBondHomeFragment extends LawyerHomeFragment {

    @Override
    protected PagerAdapter newPagerAdapter(List<VideoBean> videoList, ItemEventListener itemEventListener) {
        return new BailVideoPagerAdapter(getActivity(), videoList, itemEventListener);
    }
}
