/*
 * Binds a list of JSON video records to RecyclerView rows that show the uploader name, location,
 * posting date and time, view count and a thumbnail. Which buttons a row shows depends on the
 * static videoType read from LawyerVideoFragment at bind time: "myvideo" shows the own-video play
 * and download buttons, and any other value shows the broadcast play button. The list passed in is
 * kept by reference, so the caller must notify the adapter after changing it. Taps on any of the
 * three buttons go to the single listener set through onItemClickMethod, which receives the tapped
 * view and the row position.
 */
package com.raldatix.lawyer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldatix.R;
import com.raldatix.helper.Constants;
import com.raldatix.lawyer.fragment.LawyerVideoFragment;

import java.util.List;

import org.json.JSONObject;

public class LawyerBroadcastVideoAdapter extends RecyclerView.Adapter<LawyerBroadcastVideoAdapter.MyViewHolder> {

    /**
     * Shared with the caller, not copied; getItemCount and onBindViewHolder read it directly.
     */
    private List<JSONObject> myCardsList;
    private Context context;


    /**
     * Receives the tapped button and the row's adapter position; the receiver tells the three
     * buttons apart by the view it is given.
     */
    public interface ItemInterFace {
        void onItemClick(View v, int position);
    }

    /**
     * Null until onItemClickMethod is called; taps before that are ignored.
     */
    private ItemInterFace itemClick;

    public void onItemClickMethod(ItemInterFace itemClick) {
        this.itemClick = itemClick;
    }

    public LawyerBroadcastVideoAdapter(Context context, List<JSONObject> orderlist) {
        this.myCardsList = orderlist;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.citizen_item_video_another, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Visibility is set on every bind because holders are recycled and would otherwise keep
        // the previous row's state; the frame layout always stays hidden in this adapter.
        holder.videoRelativeLayout.setVisibility(View.VISIBLE);
        holder.videoLayout.setVisibility(View.GONE);

        // Read at bind time, so after videoType changes, rows switch buttons only once they are
        // rebound.
        if (LawyerVideoFragment.videoType.equals("myvideo")) {
            holder.playMyvideo.setVisibility(View.VISIBLE);
            holder.playButtonBroadcast.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else {
            holder.playMyvideo.setVisibility(View.GONE);
            holder.playButtonBroadcast.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
        }
        JSONObject jsonObject = myCardsList.get(position);
        holder.name.setText(Constants.wordFirstCap(jsonObject.optString("userName")));
        // optString returns an empty string for an absent key, so a missing userName still
        // produces the fixed prefix.
        holder.subName.setText("Posted by -" + Constants.wordFirstCap(jsonObject.optString("userName")));
        holder.location.setText(Constants.wordFirstCap(jsonObject.optString("location")));
        Constants.getDateFormate((jsonObject.optString("created_at")), holder.date);
        Constants.getTimeFormate((jsonObject.optString("created_at")), holder.time);

        holder.userView.setText(Constants.ifNullReplace(jsonObject.optString("views")));
        // Only a non-blank thumbnail URL is loaded; a half-size version shows first, and ALL
        // caches both the downloaded source and the resized result on disk.
        if (!Constants.isStringNullOrBlank(jsonObject.optString("video_thumb"))) {
            Glide.with(context).load(jsonObject.optString("video_thumb"))
                    .crossFade()
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.default_raldatix)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.videoImage);
        } else {
            // Clearing cancels any load still pending from the row this holder showed before, so a
            // late image cannot overwrite the placeholder.
            Glide.clear(holder.videoImage);
            holder.videoImage.setImageResource(R.mipmap.default_raldatix);
        }


    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout videoLayout;
        RelativeLayout videoRelativeLayout;
        ImageView videoImage;
        TextView name, subName, location, date, time, userView, playMyvideo, playButtonBroadcast, downloadButton;

        public MyViewHolder(View view) {
            super(view);
            videoRelativeLayout = (RelativeLayout) view.findViewById(R.id.videoRelativeLayout);
            videoLayout = (FrameLayout) view.findViewById(R.id.video_layout);
            videoImage = (ImageView) view.findViewById(R.id.video_image);
            name = (TextView) view.findViewById(R.id.name);
            subName = (TextView) view.findViewById(R.id.sub_name);
            location = (TextView) view.findViewById(R.id.location);
            date = (TextView) view.findViewById(R.id.date);
            time = (TextView) view.findViewById(R.id.time);
            userView = (TextView) view.findViewById(R.id.user_view);
            playMyvideo = (TextView) view.findViewById(R.id.play_myvideo);
            playButtonBroadcast = (TextView) view.findViewById(R.id.play_button_broadcast);
            downloadButton = (TextView) view.findViewById(R.id.download_button);

            playMyvideo.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            playButtonBroadcast.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            if (itemClick != null) {
                // getAdapterPosition can return NO_POSITION (-1) while an adapter update is
                // pending, and the value is passed on unchanged.
                itemClick.onItemClick(v, getAdapterPosition());
            }
        }
    }


    @Override
    public int getItemCount() {
        return myCardsList.size();
    }


}
