package com.raldatix.bailbondsman.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raldatix.bailbondsman.adapter.BailBroadcastVideoAdapter;
import com.raldatix.lawyer.fragment.LawyerVideoFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * The bail bondsman's broadcast videos: LawyerVideoFragment's list shown through
 * BailBroadcastVideoAdapter.
 */
public class BailBondVideoFragment extends LawyerVideoFragment {

    /**
     * Read by BailBroadcastVideoAdapter: any type but "myvideo" shows the broadcast play button.
     */
    public static String videoType = "broadcast";

    @Override
    protected RecyclerView.Adapter newAdapter(List<JSONObject> narrayList) {
        BailBroadcastVideoAdapter adapter = new BailBroadcastVideoAdapter(getActivity(), narrayList);
        adapter.onItemClickMethod(new BailBroadcastVideoAdapter.ItemInterFace() {
            @Override
            public void onItemClick(View v, int position) {
                onVideoClick(v, position);
            }
        });
        return adapter;
    }
}
