/*
 * Loads the saved broadcasts into a ViewPager when the view is made. onCreateView inflates the
 * layout and casts the host; if the device is online it calls getVideoListAPI, and offline it
 * shows a retry snackbar and sends nothing. The request runs asynchronously behind a progress
 * dialog. Its answer fills videoList and puts a fresh pager adapter on viewPager, or shows
 * videoClear when the list is empty. Taps reach itemEventListener, which only opens the host's
 * purchase popup, and subclasses swap the pages through newPagerAdapter.
 */
package com.raldatix.lawyer.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.lawyer.Bean.VideoBean;
import com.raldatix.lawyer.adapter.LawyerVideoPagerAdapter;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home of the lawyer's menu: a pager of the broadcasts other users saved. Playing one needs
 * broadcast access: with it the page plays in place, without it a tap opens the host's purchase
 * popup.
 */
public class LawyerHomeFragment extends Fragment {

    /**
     * Receives taps on a page's thumbnail with the page position.
     */
    public interface ItemEventListener {
        void onItemClick(View v, int position);
    }

    private View parentView;
    private ViewPager viewPager;
    private TextView videoClear;
    /**
     * MenuLawyerScreen is a MenuBailBondScreen, so both hosts provide showBroadcasrPayment.
     */
    private MenuBailBondScreen act;
    /**
     * Filled by each successful load and handed to the adapter; it is cleared first, so a repeated
     * load does not add duplicates.
     */
    private List<VideoBean> videoList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_lawyer_home, container, false);
        // Throws ClassCastException if the host is not a MenuBailBondScreen; act must be set
        // before getVideoListAPI, which reads its preferences.
        act = (MenuBailBondScreen) getActivity();
        initView();

        if (Constants.isInternetOn(getActivity())) {
            getVideoListAPI();
        } else {
            // The snackbar is anchored on the first child of the activity's content view, which is
            // the root of its layout.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            act.showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
        return parentView;
    }

    private void initView() {
        viewPager = (ViewPager) parentView.findViewById(R.id.viewPager);
        videoClear = (TextView) parentView.findViewById(R.id.video_clear);
    }

    /*pager adapter; BailBondHomeFragment shows the bail bondsman's*/
    protected PagerAdapter newPagerAdapter(List<VideoBean> videoList, ItemEventListener itemEventListener) {
        return new LawyerVideoPagerAdapter(getActivity(), videoList, itemEventListener);
    }

    /*the pager plays in place with access, so a tap on a thumb comes only without it*/
    private ItemEventListener itemEventListener = new ItemEventListener() {
        @Override
        public void onItemClick(View v, int position) {
            // Source label handed to the popup; the video fragment passes "Broadcast_List"
            // instead.
            act.showBroadcasrPayment("adapter");
        }
    };

    //API for the saved broadcasts
    public void getVideoListAPI() {
        // Builds the service from the shared Retrofit client. The call below sends the token, an
        // empty third argument and the stored location; a missing latitude or longitude goes as ""
        // because getString never returns null.
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        // "broadcast" asks for the broadcasts other users saved, as opposed to "livevideo" and
        // "myvideo".
        Call<ResponseBody> call = api.videoList(act.appPreference.getString("access_token"), "broadcast", "", act.appPreference.getString("latitude"), act.appPreference.getString("longitude"));
        Log.e("RaldaTix", "HEADERS : " + call.request().headers().names());
        // Shown here and hidden first thing in both onResponse and onFailure, so it closes
        // whatever the answer.
        Constants.showProgressDialog(getActivity(), "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString(1));
                        // The flag is read as a string and compared without case, so true and
                        // "TRUE" both count. Any value other than true or false leaves the screen
                        // unchanged.
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET getVideoListAPI-=" + object.toString());
                            JSONArray jsonArray = object.optJSONArray("data");
                            videoList.clear();
                            // A null or empty data array hides the pager and shows videoClear
                            // instead.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    VideoBean videoBean = new VideoBean();
                                    // optString gives "" for a missing field, so a broadcast with
                                    // gaps still becomes a page.
                                    videoBean.id = jsonObject.optString("id");
                                    videoBean.video_thumb = jsonObject.optString("video_thumb");
                                    videoBean.title = jsonObject.optString("title");
                                    videoBean.view_status = jsonObject.optString("view_status");
                                    videoBean.video = jsonObject.optString("video");
                                    videoBean.views = jsonObject.optString("views");
                                    videoBean.location = jsonObject.optString("location");
                                    videoList.add(videoBean);
                                }
                                videoClear.setVisibility(View.GONE);
                                viewPager.setVisibility(View.VISIBLE);
                                // A new adapter is built on each load, over the same videoList
                                // object.
                                viewPager.setAdapter(newPagerAdapter(videoList, itemEventListener));
                            } else {
                                viewPager.setVisibility(View.GONE);
                                videoClear.setVisibility(View.VISIBLE);
                            }
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, getActivity());
                        }
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(getActivity());
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
                        }
                    } else {
                        // Any other failing code, such as 502, is read as a JSON error body; if
                        // that body is not JSON, the JSONException is caught below.
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), getActivity());
                    }
                } catch (JSONException e) {
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure only closes the dialog; no message is shown and the pager
                // stays as it was.
                Constants.hideProgressDialog();
            }
        });
    }
}
