/*
 * Lists directory entries from JSON objects, showing full name, phone, email, a premium badge and
 * a profile picture, and offers a Filter for searching. The filter is a CustomFilter built lazily
 * from the public myCardsList and given the adapter itself. Binding and getItemCount read
 * myCardsList on every call, so the list that field points to is the one the rows show. Errors
 * while binding a row are caught and logged.
 */
package com.raldatix.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldatix.R;
import com.raldatix.helper.Constants;
import com.raldatix.helper.CustomFilter;
import com.raldatix.helper.ExceptionHandler;

import java.util.List;

import org.json.JSONObject;

public class LawyersDirectoryAdapter extends RecyclerView.Adapter<LawyersDirectoryAdapter.MyViewHolder> implements Filterable {
    /**
     * Public, so other code can point the adapter at a different list; each bind and count reads
     * this field as it is at that moment.
     */
    public List<JSONObject> myCardsList;
    private Context context;
    private CustomFilter filter;

    public LawyersDirectoryAdapter(final Context context, final List<JSONObject> orderlist) {
        this.myCardsList = orderlist;
        this.context = context;
    }

    public LawyersDirectoryAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_layer_directory, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final JSONObject jsonObject = this.myCardsList.get(position);
            final String image = jsonObject.optString("profile_picture");
            holder.name.setText(Constants.wordFirstCap(jsonObject.optString("first_name")) + " " + Constants.wordFirstCap(jsonObject.optString("last_name")));
            holder.contact.setText(Constants.ifNullReplace(jsonObject.optString("phone")));
            holder.email.setText(Constants.ifNullReplace(jsonObject.optString("email")));
            // Only the exact, case-sensitive value "premium" shows the badge; any other value, a
            // missing key included, hides it. The else branch matters because a recycled row may
            // still show the badge from before.
            if (jsonObject.optString("subscription_type").equals("premium"))
                holder.userPrime.setVisibility(View.VISIBLE);
            else
                holder.userPrime.setVisibility(View.GONE);
            // A blank picture path skips the load and shows the placeholder.
            if (!Constants.isStringNullOrBlank(image)) {
                this.showImage(holder.userImage, image);
            } else {
                // Cancels any load still pending on this recycled view, so an earlier row's
                // picture cannot replace the placeholder afterwards.
                Glide.clear(holder.userImage);
                holder.userImage.setImageResource(R.mipmap.defult_user);
            }
        } catch (final Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * A half-size thumbnail request shows first while the full image loads, and SOURCE keeps only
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

    @Override
    public Filter getFilter() {
        // Built once and then reused. It keeps the list reference current at that first call, so a
        // later reassignment of myCardsList is not seen by this filter object.
        if (this.filter == null) {
            this.filter = new CustomFilter(this.myCardsList, this);
        }
        return this.filter;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView name;
        TextView contact;
        TextView email;
        TextView userPrime;

        public MyViewHolder(final View view) {
            super(view);
            this.userImage = (ImageView) view.findViewById(R.id.card_image);
            this.name = (TextView) view.findViewById(R.id.name);
            this.contact = (TextView) view.findViewById(R.id.contact);
            this.email = (TextView) view.findViewById(R.id.email);
            userPrime = (TextView) view.findViewById(R.id.user_prime);
        }
    }
}
