/*
 * A RecyclerView adapter that lists live broadcasts held as JSONObjects. Each row shows a blinking
 * status, the user's name and location, a date and a time both taken from created_at, and a
 * profile picture loaded by Glide or a default image. Taps on the two play buttons go to the
 * ItemInterFace registered through onItemClickMethod, together with the row's current adapter
 * position.
 */
package com.raldatix.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldatix.R;
import com.raldatix.helper.Constants;

import java.util.List;

import org.json.JSONObject;

public class WatchLiveAdapter extends RecyclerView.Adapter<WatchLiveAdapter.MyViewHolder> {

    private List<JSONObject> myCardsList;

    public interface ItemInterFace {
        void onItemClick(View view, int position);
    }

    private ItemInterFace itemClick;

    public void onItemClickMethod(ItemInterFace cardCallBack) {
        this.itemClick = cardCallBack;
    }

    private Context context;
    /**
     * One Animation instance is shared by every row and restarted on each bind.
     */
    private Animation startAnimation;

    /**
     * The list is kept by reference, so getItemCount reflects the caller's current list.
     */
    public WatchLiveAdapter(Context context, List<JSONObject> orderlist) {
        this.myCardsList = orderlist;
        this.context = context;
        startAnimation = AnimationUtils.loadAnimation(context, R.anim.blinking_animation);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.live_video_another, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.subName.startAnimation(startAnimation);
        JSONObject jsonObject = myCardsList.get(position);
        // optString returns "" for a missing key, so absent fields give empty text instead of
        // throwing.
        holder.subName.setText(Constants.wordFirstCap(jsonObject.optString("status")));
        holder.name.setText(Constants.wordFirstCap(jsonObject.optString("userName")));
        holder.location.setText(Constants.wordFirstCap(jsonObject.optString("location")));
        Constants.getDateFormate(jsonObject.optString("created_at"), holder.date);
        Constants.getTimeFormate(jsonObject.optString("created_at"), holder.time);
        // Glide is only called when a picture value is present; otherwise the placeholder shows.
        if (!Constants.isStringNullOrBlank(jsonObject.optString("profile_picture"))) {
            // thumbnail(0.5f) first shows a half-size version; dontAnimate, called after
            // crossFade, leaves the image without a fade.
            Glide.with(context).load(jsonObject.optString("profile_picture")).crossFade()
                    .thumbnail(0.5f).placeholder(R.mipmap.default_raldatix)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.videoImage);
        } else {
            // Clearing cancels any load still pending for a recycled row, so an earlier row's
            // picture cannot land over the default image.
            Glide.clear(holder.videoImage);
            holder.videoImage.setImageResource(R.mipmap.default_raldatix);
        }
    }

    @Override
    public int getItemCount() {
        return myCardsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Only playMyvideo and playButtonBroadcast get click listeners here.
         */
        TextView name, subName, location, date, time, userView, playMyvideo, playButtonBroadcast, downloadButton;
        ImageView videoImage;

        public MyViewHolder(View view) {
            super(view);
            videoImage = view.findViewById(R.id.video_image);
            name = view.findViewById(R.id.name);
            subName = view.findViewById(R.id.sub_name);
            location = view.findViewById(R.id.location);
            date = view.findViewById(R.id.date);
            time = view.findViewById(R.id.time);
            userView = view.findViewById(R.id.user_view);
            playMyvideo = view.findViewById(R.id.play_myvideo);
            playButtonBroadcast = view.findViewById(R.id.play_button_broadcast);
            downloadButton = view.findViewById(R.id.download_button);

            playMyvideo.setOnClickListener(this);
            playButtonBroadcast.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            {
                // Taps are ignored until onItemClickMethod has set a listener.
                if (itemClick != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row was
                    // removed but not yet laid out, and the listener then receives -1.
                    itemClick.onItemClick(view, getAdapterPosition());
                }
            }
        }
    }
}
