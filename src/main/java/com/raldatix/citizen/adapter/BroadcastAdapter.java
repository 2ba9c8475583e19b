/*
 * Shows a list of video posts, one JSON object per row. onCreateViewHolder inflates a row, and its
 * holder looks up the child views once; onBindViewHolder then fills them from the object at that
 * position and loads the thumbnail with Glide. The adapter reads the caller's list in place, so
 * getItemCount and binding follow whatever that list holds. A tap on a row's play button goes to
 * the listener set through onItemClickMethod, with the tapped view and the row's adapter position.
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
import com.raldatix.helper.Constants;

import java.util.List;

import org.json.JSONObject;

public class BroadcastAdapter extends RecyclerView.Adapter<BroadcastAdapter.MyViewHolder> {
    /**
     * Null until onItemClickMethod is called, and taps are ignored while it is null.
     */
    private ItemInterFace itemClick;
    private List<JSONObject> myCardsList;
    private Context context;

    /**
     * Replaces any earlier listener; passing null turns taps off again.
     */
    public void onItemClickMethod(final ItemInterFace clk) {
        this.itemClick = clk;
    }

    public BroadcastAdapter(final Context context, final List<JSONObject> orderlist) {
        // Keeps the caller's list reference, not a copy, so the caller must notify the adapter
        // after changing that list.
        this.myCardsList = orderlist;
        this.context = context;
    }

    public interface ItemInterFace {
        void onItemClick(View v, int p);
    }

    @Override
    public BroadcastAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(this.context).inflate(R.layout.citizen_item_broadcast, parent, false);
        return new BroadcastAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BroadcastAdapter.MyViewHolder holder, final int position) {
        // Reset on every bind because holders are reused: a recycled row starts again with the
        // thumbnail block shown, the frame hidden and the play button visible, whatever state it
        // was left in.
        holder.videoRelativeLayout.setVisibility(View.VISIBLE);
        holder.frameLayout.setVisibility(View.GONE);
        holder.playButtonBroadcast.setVisibility(View.VISIBLE);
        // optString returns empty text rather than null for a missing key, so the setters below
        // always receive a string.
        final JSONObject jsonObject = this.myCardsList.get(position);
        holder.name.setText(Constants.wordFirstCap(jsonObject.optString("userName")));
        holder.subName.setText("Posted by -" + Constants.wordFirstCap(jsonObject.optString("userName")));
        holder.location.setText(Constants.wordFirstCap(jsonObject.optString("location")));
        // Date and time both come from the same created_at value, and the helpers write them
        // straight into their TextViews.
        Constants.getDateFormate(jsonObject.optString("created_at"), holder.date);
        Constants.getTimeFormate(jsonObject.optString("created_at"), holder.time);
        holder.textView.setText(Constants.ifNullReplace(jsonObject.optString("views")));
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
            // Cancels any request still loading into this recycled view, so an earlier row's
            // thumbnail cannot arrive later and replace the placeholder.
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
        TextView textView;
        TextView playButtonBroadcast;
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
            this.textView = (TextView) view.findViewById(R.id.user_view);
            this.playButtonBroadcast = (TextView) view.findViewById(R.id.play_button_broadcast);
            playButtonBroadcast.setOnClickListener(this);
        }

        /**
         * getAdapterPosition gives the row's current index, which can be RecyclerView.NO_POSITION
         * (-1) while a data change is still waiting for layout; the value is passed on as is.
         */
        public void onClick(final View v) {
            if (BroadcastAdapter.this.itemClick != null) {
                BroadcastAdapter.this.itemClick.onItemClick(v, this.getAdapterPosition());
            }
        }
    }
}
