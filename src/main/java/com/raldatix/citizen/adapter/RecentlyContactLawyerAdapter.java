/*
 * Lists recent lawyer contacts from JSON objects. Each row shows a name, then either a phone
 * number or an email depending on how the contact was made, the time and day of the contact, and a
 * profile picture. Binding is wrapped, so an error in a row is logged rather than thrown. Rows
 * take no clicks.
 */
package com.raldatix.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldatix.R;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ExceptionHandler;

import java.util.List;

import org.json.JSONObject;

public class RecentlyContactLawyerAdapter extends RecyclerView.Adapter<RecentlyContactLawyerAdapter.MyViewHolder> {
    private List<JSONObject> myCardsList;
    private Context context;

    public RecentlyContactLawyerAdapter(final Context context, final List<JSONObject> orderlist) {
        // Keeps the caller's list, not a copy; changes to it show only after the adapter is
        // notified.
        this.myCardsList = orderlist;
        this.context = context;
    }

    public RecentlyContactLawyerAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_recently_contact_lawyer, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final JSONObject jsonObject = this.myCardsList.get(position);
            final String image = jsonObject.optString("profile_picture");
            holder.name.setText(Constants.wordFirstCap(jsonObject.optString("first_name")) + " " + Constants.wordFirstCap(jsonObject.optString("last_name")));
            // "call" in any letter case selects the phone line; every other value, a missing type
            // included, selects email. Both views get their visibility set each time, so a
            // recycled row never shows both.
            if (jsonObject.optString("type").equalsIgnoreCase("call")) {
                holder.contact.setVisibility(View.VISIBLE);
                holder.email.setVisibility(View.GONE);
                holder.contact.setText(Constants.ifNullReplace(jsonObject.optString("phone")));
            } else {
                holder.contact.setVisibility(View.GONE);
                holder.email.setVisibility(View.VISIBLE);
                holder.email.setText(Constants.ifNullReplace(jsonObject.optString("email")));
            }
            String timestr = jsonObject.optString("created_at");
            // Both lines parse the same created_at text with the input pattern and format it two
            // ways. With the usual pattern letters, a stored time of 13:05:00 reads as 01:05 PM,
            // and the second line gives the abbreviated month with a two-digit day.
            holder.time.setText(Constants.getDateInFormat("yyyy-MM-dd HH:mm:ss", "hh:mm aa", timestr));
            holder.day.setText(Constants.getDateInFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", timestr));
            // A blank picture path skips the load and shows the placeholder.
            if (!Constants.isStringNullOrBlank(image)) {
                this.showImage(holder.userImage, image);
            } else {
                // Cancels any load still pending on this reused view, so an earlier contact's
                // picture cannot replace the placeholder.
                Glide.clear(holder.userImage);
                holder.userImage.setImageResource(R.mipmap.defult_user);
            }
        } catch (final Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Shows a half-size thumbnail first and the default user image while loading, and caches only
     * the downloaded original on disk.
     */
    private void showImage(final ImageView imageview, final String imagepath) {
        Glide.with(this.context)
                .load(imagepath)
                .thumbnail(0.5f)
                .placeholder(R.mipmap.defult_user)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageview);
    }

    @Override
    public int getItemCount() {
        return this.myCardsList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView name;
        TextView contact;
        TextView email;
        TextView time;
        TextView day;
        TextView type;

        public MyViewHolder(final View view) {
            super(view);
            this.userImage = (ImageView) view.findViewById(R.id.card_image);
            this.name = (TextView) view.findViewById(R.id.name);
            this.contact = (TextView) view.findViewById(R.id.contact);
            this.email = (TextView) view.findViewById(R.id.email);
            this.time = (TextView) view.findViewById(R.id.time);
            this.day = (TextView) view.findViewById(R.id.day);
            this.type = (TextView) view.findViewById(R.id.type);
        }
    }
}
