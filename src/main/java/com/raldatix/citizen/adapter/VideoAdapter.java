/*
 * Shows a list of video posts from JSON objects in one of two modes, chosen by the static
 * ViewMyRecordingFragment.videoType: "myvideo" shows the own-video play and download buttons, and
 * any other value shows the broadcast play button. Each bind resets the row's layout, picks the
 * buttons for the mode, then fills the texts and loads the thumbnail with Glide. All three buttons
 * share the holder's click handler. It forwards the tapped view and adapter position to the
 * listener set through onItemClickMethod, so that listener tells the buttons apart by the view it
 * receives.
 */
package com.raldatix.citizen.adapter;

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
import com.raldatix.citizen.fragment.ViewMyRecordingFragment;
import com.raldatix.helper.Constants;

import java.util.List;

import org.json.JSONObject;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
    /**
     * Null until onItemClickMethod is called, and taps are ignored while it is null.
     */
    private ItemInterFace itemClick;
    private List<JSONObject> myCardsList;
    private Context context;

    public void onItemClickMethod(final ItemInterFace clk) {
        this.itemClick = clk;
    }

    public VideoAdapter(final Context context, final List<JSONObject> orderlist) {
        this.myCardsList = orderlist;
        this.context = context;
    }

    public interface ItemInterFace {
        void onItemClick(View v, int p);
    }

    @Override
    public VideoAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(this.context).inflate(R.layout.citizen_item_video_another, parent, false);
        return new VideoAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VideoAdapter.MyViewHolder holder, final int position) {
        // Reset on every bind because holders are reused, so a recycled row starts with the
        // thumbnail block shown and the frame hidden.
        holder.videoRelativeLayout.setVisibility(View.VISIBLE);
        holder.frameLayout.setVisibility(View.GONE);
        // The mode is read afresh for each row as it is bound. A change to videoType reaches rows
        // already on screen only after they are bound again, for example after
        // notifyDataSetChanged. The field must be non-null here, or equals throws.
        if (ViewMyRecordingFragment.videoType.equals("myvideo")) {
            // All three visibilities are set in both branches, so a row recycled from the other
            // mode never keeps a stale button.
            holder.playMyvideo.setVisibility(View.VISIBLE);
            holder.playButtonBroadcast.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else {
            holder.playMyvideo.setVisibility(View.GONE);
            holder.playButtonBroadcast.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
        }

        final JSONObject jsonObject = this.myCardsList.get(position);
        holder.name.setText(Constants.wordFirstCap(jsonObject.optString("userName")));
        holder.subName.setText("Posted by -" + Constants.wordFirstCap(jsonObject.optString("userName")));
        holder.location.setText(Constants.wordFirstCap(jsonObject.optString("location")));
        Constants.getDateFormate(jsonObject.optString("created_at"), holder.date);
        Constants.getTimeFormate(jsonObject.optString("created_at"), holder.time);
        holder.userView.setText(Constants.ifNullReplace(jsonObject.optString("views")));
        // A blank thumbnail URL skips the image load and shows the placeholder.
        if (!Constants.isStringNullOrBlank(jsonObject.optString("video_thumb"))) {
            Glide.with(this.context)
                    .load(jsonObject.optString("video_thumb"))
                    .crossFade()
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.default_raldatix)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.videoImage);
        } else {
            // Cancels any load still pending on this reused view, so an earlier row's thumbnail
            // cannot arrive after the placeholder is set.
            Glide.clear(holder.videoImage);
            holder.videoImage.setImageResource(R.mipmap.default_raldatix);
        }
    }

    @Override
    public int getItemCount() {
        return this.myCardsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout frameLayout;
        RelativeLayout videoRelativeLayout;
        TextView userView;
        TextView playMyvideo;
        TextView playButtonBroadcast;
        TextView downloadButton;
        ImageView videoImage;
        TextView name;
        TextView subName;
        TextView location;
        TextView date;
        TextView time;

        public MyViewHolder(final View view) {
            super(view);
            videoRelativeLayout = (RelativeLayout) view.findViewById(R.id.videoRelativeLayout);
            frameLayout = (FrameLayout) view.findViewById(R.id.video_layout);
            this.videoImage = (ImageView) view.findViewById(R.id.video_image);
            this.name = (TextView) view.findViewById(R.id.name);
            this.subName = (TextView) view.findViewById(R.id.sub_name);
            this.location = (TextView) view.findViewById(R.id.location);
            this.date = (TextView) view.findViewById(R.id.date);
            this.time = (TextView) view.findViewById(R.id.time);
            this.userView = (TextView) view.findViewById(R.id.user_view);
            this.playMyvideo = (TextView) view.findViewById(R.id.play_myvideo);
            this.playButtonBroadcast = (TextView) view.findViewById(R.id.play_button_broadcast);
            this.downloadButton = (TextView) view.findViewById(R.id.download_button);
            playMyvideo.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            playButtonBroadcast.setOnClickListener(this);
        }

        /**
         * getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a data change is waiting
         * for layout, and the value is passed on unchanged.
         */
        public void onClick(final View v) {
            if (VideoAdapter.this.itemClick != null) {
                VideoAdapter.this.itemClick.onItemClick(v, this.getAdapterPosition());
            }
        }
    }

}
