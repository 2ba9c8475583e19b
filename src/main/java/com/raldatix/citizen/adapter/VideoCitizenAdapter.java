/*
 * A ViewPager adapter that builds one page per VideoBean from the item_image layout, with the
 * thumbnail, title, location and view count. The stored "broadcast_status" preference decides
 * whether the page shows an inline video player or a static thumbnail with a play icon. When a
 * page is built for a video not yet marked viewed, viewSAPI sends an asynchronous likeVideo
 * request with the stored access token and reports the outcome through toasts, alerts or logs.
 * Thumbnail taps go to the HomeFragment listener given to the constructor.
 */
package com.raldatix.citizen.adapter;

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
import com.raldatix.citizen.fragment.HomeFragment;
import com.raldatix.helper.CommonUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.lawyer.Bean.VideoBean;
import com.raldatix.preference.AppPreference;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoCitizenAdapter extends PagerAdapter {

    /**
     * Held by reference, so getCount and instantiateItem read the caller's live list.
     */
    private List<VideoBean> arrayList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    HomeFragment.ItemEventListener itemEventListener;
    public interface ItemInterFace {

        void onItemClick(View view, int position);

    }

    ItemInterFace itemClick;

    public void onItemClickMethod(ItemInterFace cardCallBack) {

        this.itemClick = cardCallBack;

    }

    /**
     * Setup failures are only logged; mLayoutInflater then stays null and every later inflate in
     * instantiateItem fails.
     */
    public VideoCitizenAdapter(Context context, List<VideoBean> arrayList, HomeFragment.ItemEventListener itemEventListener) {
        try {
            this.mContext = context;
            this.arrayList = arrayList;
            this.itemEventListener = itemEventListener;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
        }
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison is enough because instantiateItem returns the inflated page view
        // itself as the page key.
        return (view == object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated outside the try, so the pager still receives a view for this position even if
        // binding below throws.
        final View itemView = mLayoutInflater.inflate(R.layout.item_image, container, false);

        try {
            VideoBean videoBean = arrayList.get(position);

            // Stops any playing JZ player whenever a page is built, including pages the pager
            // builds next to the visible one.
            JZVideoPlayer.releaseAllVideos();
            final JZVideoPlayerStandard myJZVideoPlayerStandard = itemView.findViewById(R.id.videoplayer);
            final TextView videotxt = itemView.findViewById(R.id.videotxt);
            final TextView locationTextView = itemView.findViewById(R.id.locationTextView);
            final TextView viewLikeTextView = itemView.findViewById(R.id.viewLikeTextView);
            final ImageView imageViewthumb = itemView.findViewById(R.id.imageViewthumb);
            final ImageView imageplay = itemView.findViewById(R.id.imageplay);
            Glide.with(mContext).load(videoBean.video_thumb).into(imageViewthumb);
            videotxt.setText(Constants.wordFirstCap(videoBean.title));
            locationTextView.setText(videoBean.location);
            viewLikeTextView.setText(videoBean.views);

            String oldString = videoBean.video;
            // A null view_status throws at the check below; the catch logs it and the rest of the
            // page is left unbound.
            String viewStatus = videoBean.view_status;
            String id = videoBean.id;

            // The view is reported whenever view_status is anything but "true", in any case.
            // videoBean is then marked viewed, so recreating the page does not report it again.
            if (!viewStatus.equalsIgnoreCase("true")) {
                viewSAPI(id);
                videoBean.view_status = "true";
            }
            //converting url

            String broadcastStatus = AppPreference.getInstance(mContext).getString("broadcast_status");
            if (broadcastStatus.equals("true")) {
                imageViewthumb.setVisibility(View.GONE);
                imageplay.setVisibility(View.GONE);

                myJZVideoPlayerStandard.setVisibility(View.VISIBLE);
                URL oldUrl = new URL(oldString);
                URL newUrl = new URL(oldUrl.getProtocol(), oldUrl.getHost(), oldUrl.getPort(), oldUrl.getFile());
                String urlfinal = String.valueOf(newUrl);
                myJZVideoPlayerStandard.setUp(urlfinal, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
                // A static JZ setting, so it applies to every player, not only this page's.
                JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
                Glide.with(mContext).load(videoBean.video_thumb).into(myJZVideoPlayerStandard.thumbImageView);
            }
            else {
                imageViewthumb.setVisibility(View.VISIBLE);
                myJZVideoPlayerStandard.setVisibility(View.GONE);
                imageplay.setVisibility(View.VISIBLE);
            }

            // Only the thumbnail is clickable, and in broadcast mode it is hidden, so that mode
            // has no tap route through this listener; position is captured when the page is built.
            imageViewthumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemEventListener.onItemClick(view, position);
                }
            });

        }
        catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
        }
        container.addView(itemView);

        return itemView;
    }

    /**
     * Runs asynchronously; the caller does not wait, and the result is only shown to the user, not
     * returned.
     */
    public void viewSAPI(String id) {
        Api api = ApiFactory.getClient(mContext).create(Api.class);
        Call<ResponseBody> call = api.likeVideo(AppPreference.getInstance(mContext).getString("access_token"), id);
        // only header names are logged, values may carry the access token
        Log.e("RaldaTix", "HEADERS : " + call.request().headers().names());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Dismissed first so it closes whatever the outcome below.
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString(1));
                        // optString gives "" for a missing key, so a body without "success"
                        // matches neither branch and shows nothing.
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API viewSAPI=" + object.toString());
                        } else if (object.optString("success").equalsIgnoreCase("false")) {

                            Constants.showFalseMessage(object, mContext);
                        }

                    } else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST || response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR || response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_NOT_FOUND || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            Constants.showSessionExpireAlert(mContext);
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);
                        }
                    } else {
                        // Any other failing code, e.g. 409, is expected to carry a JSON error
                        // body; a non-JSON body ends in the JSONException handler.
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
                // Network or conversion failures only close the dialog; no message is shown.
                CommonUtils.hideProgressDialog();
            }
        });

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires item_image's root view to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

}
