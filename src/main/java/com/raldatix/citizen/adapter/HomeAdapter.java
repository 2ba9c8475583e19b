/*
 * Lists entries from JSON objects; each row shows a name, an upper-cased badge number, a comment
 * and a star rating. Binding runs inside a try block, so a failure on one row is logged instead of
 * ending the bind. A tap on the row's linear layout is forwarded to the listener set through
 * onItemClickMethod, together with the row's adapter position.
 */
package com.raldatix.citizen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ExceptionHandler;

import java.util.List;

import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
    private ItemInterFace itemClick;
    private List<JSONObject> myCardsList;
    private Context context;

    public HomeAdapter(final Context context, final List<JSONObject> orderlist) {
        // Holds the caller's list by reference; rows change only after the caller notifies this
        // adapter.
        this.myCardsList = orderlist;
        this.context = context;
    }

    public void onItemClickMethod(final ItemInterFace clk) {
        this.itemClick = clk;
    }

    public interface ItemInterFace {
        void onItemClick(View v, int p);
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_home_list, parent, false);
        return new HomeAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HomeAdapter.MyViewHolder holder, final int position) {
        // If any call below throws, the views not yet set keep what they showed before, which for
        // a recycled holder is an earlier row's data.
        try {
            final JSONObject jsonObject = this.myCardsList.get(position);
            holder.tvUserName.setText(Constants.wordFirstCap(jsonObject.optString("name")));
            // The helper's result is upper-cased, so a badge value stored in lower case still
            // shows in capitals.
            holder.tvTitle.setText(Constants.ifNullReplace(jsonObject.optString("badge_number")).toUpperCase());
            holder.tvDescription.setText(Constants.ifNullReplace(jsonObject.optString("comment")));
            // A missing or non-numeric "rating" counts as 0.
            final float rate = (float) jsonObject.optDouble("rating", 0);
            // Set for every row, zero included, so a recycled row drops the stars it showed.
            holder.ratingBar.setRating(rate);
        } catch (final Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    @Override
    public int getItemCount() {
        return this.myCardsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout linearLayout;
        TextView tvUserName;
        TextView tvTitle;
        TextView tvDescription;
        RatingBar ratingBar;

        public MyViewHolder(final View view) {
            super(view);
            this.linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout);
            this.tvUserName = (TextView) view.findViewById(R.id.name);
            this.tvTitle = (TextView) view.findViewById(R.id.sub_name);
            this.tvDescription = (TextView) view.findViewById(R.id.description);
            this.ratingBar = (RatingBar) view.findViewById(R.id.star);
            // The holder itself is the listener, so each row's linear layout forwards taps through
            // its own holder's position.
            this.linearLayout.setOnClickListener(this);
        }

        public void onClick(final View v) {
            // Taps before onItemClickMethod has been called are dropped.
            if (HomeAdapter.this.itemClick != null) {
                HomeAdapter.this.itemClick.onItemClick(v, this.getAdapterPosition());
            }
        }
    }
}
