/*
 * Lists contacted people from ContactedBean items, showing each person's capitalised full name,
 * email, phone and profile picture in a RecyclerView row. Rows have no click handling; the adapter
 * only displays the list it was given, which it keeps by reference.
 */
package com.raldatix.lawyer.adapter;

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
import com.raldatix.lawyer.Bean.ContactedBean;

import java.util.List;

public class PeopleContactedAdapter extends RecyclerView.Adapter<PeopleContactedAdapter.MyViewHolder> {

    private List<ContactedBean> myCardsList;
    private Context context;


    public PeopleContactedAdapter(Context context, List<ContactedBean> orderlist) {
        this.myCardsList = orderlist;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_people_contacted, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // An exception is logged, and the row keeps whatever fields were set before it, possibly
        // left over from the holder's previous row, rather than crashing the list.
        try {
            String image = myCardsList.get(position).getProfile_picture();
            holder.name.setText(Constants.wordFirstCap(myCardsList.get(position).getFirst_name()) + " " + Constants.wordFirstCap(myCardsList.get(position).getLast_name()));
            holder.email.setText(Constants.ifNullReplace(myCardsList.get(position).getEmail()));
            holder.phoneNumber.setText(Constants.ifNullReplace(myCardsList.get(position).getPhone()));
            // A blank or null picture path skips the load and shows the placeholder.
            if (!Constants.isStringNullOrBlank(image)) {
                showImage(holder.imageViewUser, image);
            } else {
                // Clearing stops a pending load from the holder's previous row from replacing the
                // placeholder.
                Glide.clear(holder.imageViewUser);
                holder.imageViewUser.setImageResource(R.mipmap.defult_user);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Binding calls this only for non-blank paths: a half-size thumbnail shows first, the
     * placeholder stays until loading ends, and only the downloaded original is cached on disk.
     */
    public void showImage(ImageView imageview, String imagepath) {
        Glide.with(context).load(imagepath)
                .thumbnail(0.5f)
                .placeholder(R.mipmap.defult_user).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageview);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewUser;
        TextView name;
        TextView email;
        TextView phoneNumber;

        /**
         * Views are looked up once per holder and reused each time a recycled row is bound.
         */
        public MyViewHolder(View view) {
            super(view);
            imageViewUser = (ImageView) view.findViewById(R.id.imageView_user);
            name = (TextView) view.findViewById(R.id.name);
            email = (TextView) view.findViewById(R.id.email);
            phoneNumber = (TextView) view.findViewById(R.id.phone_number);


        }

    }

    @Override
    public int getItemCount() {
        // Counts the caller's list directly, so the caller must notify the adapter after changing
        // it.
        return myCardsList.size();
    }


}
