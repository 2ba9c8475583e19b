/*
 * Lists notifications from JSON objects; each row shows the sender's full name, the message, a
 * time taken from created_at and a round profile picture. Rows take no clicks, and binding has no
 * try block, so any exception thrown during binding propagates to the RecyclerView.
 */
package com.raldatix.citizen.adapter;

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

public class NotificationAdapterCitizen extends RecyclerView.Adapter<NotificationAdapterCitizen.MyViewHolder> {
    private List<JSONObject> myCardsList;
    private Context context;

    public NotificationAdapterCitizen(final Context context, final List<JSONObject> orderlist) {
        // The list is held by reference; adding or removing items needs a notify call on this
        // adapter before the rows change.
        this.myCardsList = orderlist;
        this.context = context;
    }

    public NotificationAdapterCitizen.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_notification, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final JSONObject jsonObject = this.myCardsList.get(position);
        final String firstName = jsonObject.optString("first_name");
        final String lastName = jsonObject.optString("last_name");
        // Only the time part of created_at is shown here, and the helper writes it into the
        // TextView directly.
        Constants.getTimeFormate(jsonObject.optString("created_at"), holder.time);
        holder.name.setText(Constants.wordFirstCap(firstName) + " " + Constants.wordFirstCap(lastName));
        // The message is shown exactly as stored, with no capitalisation or null replacement
        // applied.
        holder.description.setText(jsonObject.optString("message"));

        // A blank picture path skips the load and falls to the placeholder branch; otherwise Glide
        // loads the picture and shows the default user image in the meantime.
        if(!Constants.isStringNullOrBlank(jsonObject.optString("profile_picture"))) {
            Glide.with(this.context)

                    .load(jsonObject.optString("profile_picture"))
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.defult_user)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.userImage);
        } else {
            // Clearing cancels a load still pending on this reused view, so an earlier row's
            // picture cannot land after the placeholder is set.
            Glide.clear(holder.userImage);
            holder.userImage.setImageResource(R.mipmap.defult_user);
        }
    }



    @Override
    public int getItemCount() {
        return this.myCardsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout notificationLinearLayout;
        CircleImageView userImage;
        TextView time;
        TextView name;
        TextView description;


        public MyViewHolder(final View view) {
            super(view);
            this.notificationLinearLayout = (LinearLayout) view.findViewById(R.id.notificationLinearLayout);
            this.userImage = (CircleImageView) view.findViewById(R.id.card_image);
            this.time = (TextView) view.findViewById(R.id.time);
            this.name = (TextView) view.findViewById(R.id.name);
            this.description = (TextView) view.findViewById(R.id.description);
        }
    }
}
