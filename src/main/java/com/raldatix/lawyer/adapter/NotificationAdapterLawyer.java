/*
 * Shows notification JSON records as RecyclerView rows, each with the sender's capitalised first
 * and last name, the message, the time and a round profile picture. The list is kept by reference
 * from the constructor. A tap anywhere on a row's layout goes to the listener set through
 * onItemClickMethod, along with the row's adapter position.
 */
package com.raldatix.lawyer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldatix.R;
import com.raldatix.helper.Constants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class NotificationAdapterLawyer extends RecyclerView.Adapter<NotificationAdapterLawyer.MyViewHolder> {

    private List<JSONObject> myCardsList;
    private Context context;


    public interface ItemInterFace {
        void onItemClick(View v, int position);
    }

    /**
     * Null until onItemClickMethod is called; until then, taps are ignored.
     */
    private ItemInterFace itemClick;

    public void onItemClickMethod(ItemInterFace itemClick) {
        this.itemClick = itemClick;
    }

    public NotificationAdapterLawyer(Context context, List<JSONObject> orderlist) {
        this.myCardsList = orderlist;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Missing keys come back from optString as empty strings, so a row with no last_name still
        // gets the joining space after the first name.
        JSONObject jsonObject = myCardsList.get(position);
        String firstName = jsonObject.optString("first_name");
        String lastName = jsonObject.optString("last_name");
        // Notifications show only the time; the helper writes straight into the view from
        // created_at.
        Constants.getTimeFormate((jsonObject.optString("created_at")), holder.time);
        holder.name.setText(Constants.wordFirstCap(firstName) + " " + Constants.wordFirstCap(lastName));
        holder.description.setText(jsonObject.optString("message"));

        // The picture is requested only when the URL is non-blank; otherwise the placeholder
        // shows. SOURCE caches the downloaded original rather than the resized result.
        if (!Constants.isStringNullOrBlank(jsonObject.optString("profile_picture"))) {
            Glide.with(context).load(jsonObject.optString("profile_picture"))
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.defult_user)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.userImage);
        } else {
            // Clearing cancels a load still pending for the row this holder showed before, so that
            // load cannot later overwrite the placeholder.
            Glide.clear(holder.userImage);
            holder.userImage.setImageResource(R.mipmap.defult_user);
        }



    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The row's container, and the only view wired for clicks.
         */
        private LinearLayout notificationLinearLayout;
        CircleImageView userImage;
        TextView time, name, description;

        public MyViewHolder(View view) {
            super(view);
            notificationLinearLayout = (LinearLayout) view.findViewById(R.id.notificationLinearLayout);
            userImage = (CircleImageView) view.findViewById(R.id.card_image);
            time = (TextView) view.findViewById(R.id.time);
            name = (TextView) view.findViewById(R.id.name);
            description = (TextView) view.findViewById(R.id.description);
            notificationLinearLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (itemClick != null) {
                // The position can be NO_POSITION (-1) while the adapter has pending updates, and
                // it is passed on without a check.
                itemClick.onItemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Read from the shared list, so the caller must notify the adapter after changing it.
        return myCardsList.size();
    }


}
