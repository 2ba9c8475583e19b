/*
 * Supplies ViewPager pages for a list of VideoBean items, each inflated from item_image with a
 * thumbnail, title, location and view count. Building a page reports a view to the server through
 * viewSAPI for any bean not yet marked viewed, then marks it. The stored broadcast_status
 * preference decides what the page holds. In broadcast mode it is an inline JZVideoPlayer set up
 * with the video URL; otherwise it is a thumbnail and play icon, and a tap on the thumbnail goes
 * to the BailBondHomeFragment listener with the page position. destroyItem removes the page view
 * when the pager drops it.
 */
package com.raldatix.bailbondsman.adapter;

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
import com.raldatix.bailbondsman.fragment.BailBondHomeFragment;
import com.raldatix.helper.CommonUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.lawyer.Bean.VideoBean;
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

/**
 * Description: bail bond video pager adapter=============
 */

public class BailVideoPagerAdapter extends PagerAdapter {
    // Declare Variables
    private Context mContext;
    /**
     * Kept by reference, and view_status on these beans is changed in place when a view is
     * reported.
     */
    private List<VideoBean> arrayList;
    private LayoutInflater mLayoutInflater;
    private BailBondHomeFragment.ItemEventListener itemEventListener;
    ItemInterFace itemClick;


    /**
     * Description......constructor===========
     */
    public BailVideoPagerAdapter(Context context, List<VideoBean> arrayList, BailBondHomeFragment.ItemEventListener itemEventListener) {
        // Any failure while storing the arguments or getting the inflater is only logged, which
        // would leave mLayoutInflater null.
        try {
            this.mContext = context;
            this.arrayList = arrayList;
            this.itemEventListener = itemEventListener;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }


    }


    /**
     * Description......onItemClickMethod===========
     */
    public void onItemClickMethod(ItemInterFace itemClick) {
        this.itemClick = itemClick;
    }


    /**
     * Description......callback interface for item clicks===========
     */
    public interface ItemInterFace {

        void onItemClick(View v, int pos);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so a view and its key match by
        // identity.
        return view == object;
    }

    /**
     * Description......instantiateItem  ===========
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated detached and added to the container only at the end, after it is
        // filled.
        View itemView = mLayoutInflater.inflate(R.layout.item_image, container,
                false);

        try {
            VideoBean videoModelBean = arrayList.get(position);
            // Any player already playing is stopped whenever a page is built, including
            // neighbouring pages the pager prepares ahead.
            JZVideoPlayer.releaseAllVideos();
            JZVideoPlayerStandard myJZVideoPlayerStandard = (JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer);

            TextView videotxt = (TextView) itemView.findViewById(R.id.videotxt);
            TextView locationTextView = (TextView) itemView.findViewById(R.id.locationTextView);
            TextView viewLikeTextView = (TextView) itemView.findViewById(R.id.viewLikeTextView);
            ImageView imageViewthumb = (ImageView) itemView.findViewById(R.id.imageViewthumb);
            ImageView imageplay = (ImageView) itemView.findViewById(R.id.imageplay);


            Glide.with(mContext).load(videoModelBean.video_thumb).into(imageViewthumb);

            videotxt.setText(Constants.wordFirstCap(videoModelBean.title));
            locationTextView.setText(videoModelBean.location);
            viewLikeTextView.setText(videoModelBean.views);

            String videoString = videoModelBean.video;
            String status = videoModelBean.view_status;
            String id = videoModelBean.id;

            if (!status.equalsIgnoreCase("true")) {
                // Reports a view to the server only for videos not yet marked as viewed, then
                // marks it, so a rebuilt page does not report it again.
                viewSAPI(id);
                videoModelBean.view_status = "true";
            }
            // The preference is read on every page build, so a changed value applies to pages
            // created afterwards.
            String broadcast_status = AppPreference.getInstance(mContext).getString("broadcast_status");
            if (broadcast_status.equals("true")) {
                imageViewthumb.setVisibility(View.GONE);
                imageplay.setVisibility(View.GONE);
                myJZVideoPlayerStandard.setVisibility(View.VISIBLE);
                URL url = new URL(videoString);
                URL newUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile());
                String urlfinal = String.valueOf(newUrl);
                // SCREEN_WINDOW_NORMAL plays the video inside the page rather than full screen,
                // with an empty title.
                myJZVideoPlayerStandard.setUp(urlfinal, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
                // The display type is a static setting on the player class, so it applies to every
                // player, not just this page.
                JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
                Glide.with(mContext).load(videoModelBean.video_thumb).into(myJZVideoPlayerStandard.thumbImageView);
            } else {
                // Outside broadcast mode only the thumbnail and play icon show, and a tap on the
                // thumbnail is reported to itemEventListener.
                imageViewthumb.setVisibility(View.VISIBLE);
                myJZVideoPlayerStandard.setVisibility(View.GONE);
                imageplay.setVisibility(View.VISIBLE);

            }


            imageViewthumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one this page was built for, captured when the listener
                    // was created.
                    itemEventListener.onItemClick(v,position) ;

                }
            });

        } catch (Exception e) {
            // On any exception the page may be only partly filled, but it is still added and
            // returned, so the pager keeps a view for this position.
            ExceptionHandler.printStackTrace(e);
        }
        // Remember that you have to call addView() on the container, not on the View
        // you're displaying, otherwise your images won't show
        container.addView(itemView);
        // return the View
        return itemView;
    }


    /**
     * Description......api hit viewSAPI===========
     */
    public void viewSAPI(String id) {
        // Calls likeVideo with the access token and the video id; a successful reply is only
        // logged.
        Api api = ApiFactory.getClient(mContext).create(Api.class);
        Call<ResponseBody> call = api.likeVideo(AppPreference.getInstance(mContext).getString("access_token"), id);
        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject jObject = new JSONObject(output);
                        Log.d("tag", jObject.toString(1));
                        if (jObject.optString("success").equalsIgnoreCase("true")) {

                            Log.e("RaldaTix", "onResponse: API viewSAPI=" + jObject.toString());

                        } else if (jObject.optString("success").equalsIgnoreCase("false")) {

                            Constants.showFalseMessage(jObject, mContext);
                        }
                    } else if ((response.code() == 400) || (response.code() == 500) || (response.code() == 403) || (response.code() == 404) || (response.code() == 401)) {
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(mContext);
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);
                        }
                    } else {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject error = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(error), mContext);
                    }
                } catch (JSONException e1) {
                    // A reply that is not valid JSON only closes any dialog through CommonUtils
                    // and prints the trace.
                    CommonUtils.hideProgressDialog();
                    e1.printStackTrace();

                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure closes any dialog and shows nothing; the bean is already
                // marked viewed, so the view is not sent again for it.
                CommonUtils.hideProgressDialog();
            }
        });
    }

    /**
     * Description......destroyItem===========
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Remove the page view from the ViewPager
        container.removeView((RelativeLayout) object);

    }
}
