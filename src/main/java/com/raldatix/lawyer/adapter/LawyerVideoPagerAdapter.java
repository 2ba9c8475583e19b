/*
 * Pages through VideoBean items in a ViewPager, building each page with a thumbnail, title,
 * location and view count. The first time an unviewed item's page is built, it reports a view to
 * the server. The broadcast_status preference decides each page's mode: "true" shows an inline
 * player set up with the item's video URL, and any other value shows the thumbnail with a play
 * icon. Taps on the thumbnail go to the LawyerHomeFragment listener passed to the constructor.
 * Each page's root view is its own ViewPager key; instantiateItem adds it and destroyItem removes
 * it.
 */
package com.raldatix.lawyer.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.raldatix.R;
import com.raldatix.helper.CommonUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.lawyer.Bean.VideoBean;
import com.raldatix.lawyer.fragment.LawyerHomeFragment;
import com.raldatix.preference.AppPreference;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.net.URL;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LawyerVideoPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<VideoBean> arrayList;
    ItemInterFace itemClick;
    private LawyerHomeFragment.ItemEventListener itemEventListener;


    public interface ItemInterFace {
        void onItemClick(View v, int position);
    }

    /**
     * Stores the list by reference along with the thumbnail-tap listener; an exception while
     * getting the inflater is caught and only logged.
     */
    public LawyerVideoPagerAdapter(Context context, List<VideoBean> arrayList, LawyerHomeFragment.ItemEventListener itemEventListener) {
        try {
            this.mContext = context;
            this.arrayList = arrayList;
            this.itemEventListener = itemEventListener;
            this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    public void onItemClickMethod(ItemInterFace itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public int getCount() {
        // Counts the caller's list as it is now, so the pager needs notifyDataSetChanged after the
        // list changes.
        return arrayList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page view itself as the key, so an identity check
        // is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflate the layout file
        View itemView = mLayoutInflater.inflate(R.layout.item_image, container, false);
        // Everything after inflation is guarded, so a failing bean still adds a partly bound page
        // instead of crashing the pager.
        try {
            VideoBean videoBean = arrayList.get(position);
            // Runs on every page build, including the neighbouring pages the ViewPager prepares
            // ahead of the visible one.
            JZVideoPlayer.releaseAllVideos();
            final JZVideoPlayerStandard myJZVideoPlayerStandard = (JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer);
            TextView videotxt = (TextView) itemView.findViewById(R.id.videotxt);
            TextView locationTextView = (TextView) itemView.findViewById(R.id.locationTextView);
            TextView viewLikeTextView = (TextView) itemView.findViewById(R.id.viewLikeTextView);
            ImageView imageViewthumb = (ImageView) itemView.findViewById(R.id.imageViewthumb);
            ImageView imageplay = (ImageView) itemView.findViewById(R.id.imageplay);

            Glide.with(mContext).load(videoBean.video_thumb).into(imageViewthumb);
            videotxt.setText(Constants.wordFirstCap(videoBean.title));
            locationTextView.setText(videoBean.location);
            viewLikeTextView.setText(videoBean.views);
            final String oldString = videoBean.video;
            final String viewStatus = videoBean.view_status;
            final String id = videoBean.id;
            // Records a view only for items not yet marked viewed, then marks the bean, so
            // re-instantiating the same page does not call viewSAPI again. A null view_status
            // throws, is caught below, and leaves the page partly bound.
            if (!viewStatus.equalsIgnoreCase("true")) {
                viewSAPI(id);
                videoBean.view_status = "true";
            }
            // Read fresh for each page, so a change to the preference affects only pages built
            // afterwards.
            String broadcastStatus = AppPreference.getInstance(mContext).getString("broadcast_status");
            if (broadcastStatus.equals("true")) {
                imageViewthumb.setVisibility(View.GONE);
                imageplay.setVisibility(View.GONE);
                myJZVideoPlayerStandard.setVisibility(View.VISIBLE);
                // Play the video from the URL supplied by the server
                URL oldUrl = new URL(oldString);
                String urlfinal = String.valueOf(oldUrl);
                myJZVideoPlayerStandard.setUp(urlfinal, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
                // This is a static call, so the display type applies to every player and not only
                // to this page's.
                JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
                Glide.with(mContext).load(videoBean.video_thumb).into(myJZVideoPlayerStandard.thumbImageView);
            } else {
                imageViewthumb.setVisibility(View.VISIBLE);
                myJZVideoPlayerStandard.setVisibility(View.GONE);
                imageplay.setVisibility(View.VISIBLE);
            }

            // position is the captured final parameter, so the listener reports the position the
            // page had when it was built.
            imageViewthumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemEventListener.onItemClick(view, position);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        // Runs even after an exception, so the pager always gets back the view it uses as the key.
        container.addView(itemView);
        return itemView;
    }


    /**
     * Sends the view for the given id with the stored access token and handles the reply
     * asynchronously; a successful reply is only logged, while error replies are shown to the
     * user.
     */
    public void viewSAPI(String id) {

        Api api = ApiFactory.getClient(mContext).create(Api.class);
        Call<ResponseBody> call = api.likeVideo(AppPreference.getInstance(mContext).getString("access_token"), id);
        Log.e("RaldaTix", "HEADERS : " + call.request().headers().names());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString(1));
                        // A success value of "true" only logs, "false" shows the server's message,
                        // and any other value does nothing.
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API viewSAPI=" + object.toString());

                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, mContext);
                        }
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(mContext);
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);

                        }
                    } else {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mContext);
                    }
                } catch (JSONException e) {
                    CommonUtils.hideProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure hides the dialog without showing the user any message.
                CommonUtils.hideProgressDialog();
            }
        });

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root view of each page in item_image to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }


}
