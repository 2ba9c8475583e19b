/*
 * Binds a list of video records, each a JSONObject, to RecyclerView rows. Each row shows the
 * poster's name, location, post date and time, view count and a Glide thumbnail. The static
 * BailBondVideoFragment.videoType, read on every bind, decides which buttons a row shows:
 * "myvideo" gives the play and download buttons, anything else gives the broadcast play button. A
 * tap on any of the three buttons goes, with the row's adapter position, to the ItemInterFace set
 * through onItemClickMethod. The caller tells the taps apart by the view's id.
 */
package com.raldatix.bailbondsman.adapter;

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
import com.raldatix.bailbondsman.fragment.BailBondVideoFragment;
import com.raldatix.helper.Constants;

import java.util.List;

import org.json.JSONObject;

/**
 * *******************************************************************************
 * Description: bail broadcast video adapter=============
 */

public class BailBroadcastVideoAdapter extends RecyclerView.Adapter<BailBroadcastVideoAdapter.MyViewHolder> {
    /**
     * The caller's list is kept by reference, so changes made to it show once the adapter is
     * notified.
     */
    private List<JSONObject> myCardsList;
    private Context context;
    private ItemInterFace itemClick;


    /**
     * Until a listener is set, button taps are ignored.
     */
    public void onItemClickMethod(ItemInterFace itemClick) {
        this.itemClick = itemClick;
    }

    /*****************************************************************************
     * Description........init view===============
     ***********************************************************************************/
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView  name, subName, location, date, time, userView, playButtonBroadcast,playMyvideo,downloadButton;
        ImageView videoImage;
        RelativeLayout videoRelativeLayout;
        FrameLayout videoLayout;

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

            // All three buttons share one handler, and the clicked view is passed on so its id
            // tells which action was chosen.
            playMyvideo.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            playButtonBroadcast.setOnClickListener(this);

        }

        /*****************************************************************************
         * Description........on item click listener===============
         ***********************************************************************************/
        @Override
        public void onClick(View v) {

            if (itemClick != null) {
                // getAdapterPosition gives the row's current data position and can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed or rebound.
                itemClick.onItemClick(v, getAdapterPosition());
            }

        }
    }

    /*****************************************************************************
     * Description........Constructor===============
     ***********************************************************************************/
    public BailBroadcastVideoAdapter(Context context, List<JSONObject> orderlist) {

        this.myCardsList = orderlist;
        this.context = context;
    }

    /*****************************************************************************
     * Description........set adapter view===============
     ***********************************************************************************/
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.citizen_item_video_another, parent, false);
        return new MyViewHolder(itemView);
    }

    /*****************************************************************************
     * Description........set data on item===============
     ***********************************************************************************/
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Visibilities are reset on every bind because holders are reused for other rows.
        holder.videoRelativeLayout.setVisibility(View.VISIBLE);
        holder.videoLayout.setVisibility(View.GONE);

        if(BailBondVideoFragment.videoType.equals("myvideo")){

            holder.playMyvideo.setVisibility(View.VISIBLE);

            holder.playButtonBroadcast.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);


        }else {

            holder.playMyvideo.setVisibility(View.GONE);
            holder.playButtonBroadcast.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);

        }

        // optString returns an empty string for a missing key, so absent fields show as blank text
        // or lead to the default image.
        JSONObject mJsonObject = myCardsList.get(position);
        holder.name.setText(Constants.wordFirstCap(mJsonObject.optString("userName")));
        holder.subName.setText("Posted by -" + Constants.wordFirstCap(mJsonObject.optString("userName")));
        holder.location.setText(Constants.wordFirstCap(mJsonObject.optString("location")));
        // Both the date and the time are derived from the same created_at value and written
        // straight into their views by the Constants helpers.
        Constants.getDateFormate(mJsonObject.optString("created_at"), holder.date);
        Constants.getTimeFormate(mJsonObject.optString("created_at"), holder.time);
        holder.userView.setText(Constants.ifNullReplace(mJsonObject.optString("views")));

        // With no thumbnail URL, the earlier Glide request on this reused view is cleared, so a
        // late result meant for another row cannot replace the default image.
        if (!Constants.isStringNullOrBlank(mJsonObject.optString("video_thumb"))) {
            Glide.with(context).load(mJsonObject.optString("video_thumb"))
                    .crossFade()
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.default_raldatix)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.videoImage);
        } else {
            Glide.clear(holder.videoImage);
            holder.videoImage.setImageResource(R.mipmap.default_raldatix);
        }

    }

    /*****************************************************************************
     * Description........get item total count===============
     ***********************************************************************************/
    @Override
    public int getItemCount() {
        // The count follows the shared list, so an empty list shows no rows.
        return myCardsList.size();
    }

    /*****************************************************************************
     * Description........callback interface for item clicks===============
     ***********************************************************************************/
    public interface ItemInterFace {

        void onItemClick(View v, int pos);

    }

}
