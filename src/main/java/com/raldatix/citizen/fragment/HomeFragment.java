/*
 * Builds the citizen home screen from two server lists: broadcast videos in a ViewPager and the
 * officers this citizen has rated in a RecyclerView. onCreateView wires the views and the
 * rate-officer button, then fetches the videos once. Every resume fetches the ratings again. Both
 * fetches read a JSON envelope whose "success" field decides between filling the list and showing
 * the server's message, and replies other than 200 go to showError. Tapping a rating or the rate
 * button opens ActivityRatedNewOfficer with "COME_FROM" set to "TEXT" or "NEW". Tapping a video
 * thumb plays that video full screen.
 */
package com.raldatix.citizen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.raldatix.R;
import com.raldatix.citizen.activity.ActivityRatedNewOfficer;
import com.raldatix.citizen.adapter.HomeAdapter;
import com.raldatix.citizen.adapter.VideoCitizenAdapter;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.lawyer.Bean.VideoBean;
import com.raldatix.preference.AppPreference;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Citizen home: a pager over the saved broadcasts and the officers this citizen has rated, with
 * the way to rate a new one.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /*tap on a video thumb in VideoCitizenAdapter*/
    public interface ItemEventListener {
        /**
         * position is an index into videoList at the time of the tap, because itemEventListener
         * reads videoList.get(position).
         */
        void onItemClick(View v, int position);
    }

    private View parentView;
    private ViewPager videoViewPager;
    private TextView videoClear, ratingClear;
    private RecyclerView ratingRecycler;
    private HomeAdapter adapter;
    /**
     * getVideoListAPI rebuilds this list and hands it to a new VideoCitizenAdapter on each
     * successful fetch.
     */
    private ArrayList<VideoBean> videoList = new ArrayList<>();
    /**
     * The same list object is given to HomeAdapter in initView. It must be changed in place with
     * clear and add, not replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<JSONObject> arrayList = new ArrayList<>();

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        parentView = inflater.inflate(R.layout.fragment_citizen_home, container, false);
        // initView must run before the fetch below, since the fetch callbacks use the pager, the
        // placeholders and the adapter that it sets up.
        initView();
        setClicks();
        if (AppUtils.isNetworkConnected()) {
            // Only the videos are fetched here. The ratings come from onResume, which runs after
            // onCreateView when the fragment is shown.
            getVideoListAPI();
        } else {
            // The snackbar is anchored to the activity's root layout, the first child of
            // android.R.id.content, because parentView is not yet in the hierarchy at this point.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ratings are refetched on every resume, so a rating just saved shows on return.
        if (AppUtils.isNetworkConnected()) {
            // When offline, nothing is shown here, and the ratings from the last successful fetch
            // stay on screen.
            getListRatingOfficerAPI();
        }
    }

    private void initView() {
        videoViewPager = (ViewPager) parentView.findViewById(R.id.videoViewPager);
        videoClear = (TextView) parentView.findViewById(R.id.video_clear);
        ratingClear = (TextView) parentView.findViewById(R.id.rating_clear);
        ratingRecycler = (RecyclerView) parentView.findViewById(R.id.ratingRecycler);
        ratingRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((DefaultItemAnimator) ratingRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new HomeAdapter(getActivity(), arrayList);
        ratingRecycler.setAdapter(adapter);
        // A rating opens read-only in the rating screen, with the extras it reads in "TEXT" mode.
        adapter.onItemClickMethod(new HomeAdapter.ItemInterFace() {
            @Override
            public void onItemClick(View v, int p) {
                // p indexes the same arrayList that the adapter draws, so the tapped row and the
                // JSON object always match.
                JSONObject jsonObject = arrayList.get(p);
                Intent intent = new Intent(getActivity(), ActivityRatedNewOfficer.class);
                intent.putExtra("COME_FROM", "TEXT");
                // optString gives an empty string for a missing key, so every extra is always put.
                // For example, a rating without "comment" still sends a "comment" extra.
                for (String key : new String[]{"ticket_image", "name", "badge_number", "date", "time", "warning_number",
                        "police_department", "comment", "rating", "city", "state", "cityName", "stateName"}) {
                    intent.putExtra(key, jsonObject.optString(key));
                }
                startActivity(intent);
            }
        });
    }

    private void setClicks() {
        parentView.findViewById(R.id.rateOfficerTextView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // setClicks registers only the rate-officer view, so no other id reaches this method.
        if (v.getId() == R.id.rateOfficerTextView) {
            Intent intent = new Intent(getActivity(), ActivityRatedNewOfficer.class);
            // "NEW" opens the rating screen empty for a fresh rating, where a tapped row sends
            // "TEXT" together with its stored fields.
            intent.putExtra("COME_FROM", "NEW");
            startActivity(intent);
        }
    }

    /*a thumb tap plays the video full screen*/
    private ItemEventListener itemEventListener = new ItemEventListener() {
        @Override
        public void onItemClick(View v, int position) {
            VideoBean videoBean = videoList.get(position);
            JZVideoPlayer.startFullscreen(getActivity(), JZVideoPlayerStandard.class, videoBean.video, videoBean.title);
            JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
        }
    };

    /*saved broadcasts of other users*/
    public void getVideoListAPI() {
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        // The access token is read from AppPreference on each call, so a token saved since the
        // last call is the one that is sent.
        Call<ResponseBody> call = api.videoList(AppPreference.getInstance(getActivity()).getString("access_token"), "broadcast", "", "", "");
        Log.e("RaldaTix", "HEADERS : " + call.request().headers().names());
        // The dialog is shown before enqueue, and both callbacks hide it as their first step, so
        // every outcome dismisses it.
        Constants.showProgressDialog(getActivity(), "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // isSuccessful accepts any 2xx code, but this check also requires 200. A 204,
                    // for example, goes to showError and ends in its body-parsing branch.
                    if (response.isSuccessful() && response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(ErrorUtils.getResponseBody(response));
                        // "success" is compared as text ignoring case, so a JSON true or "TRUE"
                        // both pass. A missing field matches neither branch, and the screen stays
                        // unchanged.
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET getVideoListAPI-=" + jsonObject.toString());
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // The list is cleared only after a "true" reply, so a repeat fetch
                            // replaces the videos rather than appending to them, and a failed one
                            // keeps the old ones.
                            videoList.clear();
                            // optJSONArray returns null when "data" is missing or is not an array,
                            // and that case is handled as an empty list.
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.optJSONObject(i);
                                    VideoBean videoBean = new VideoBean();
                                    videoBean.id = obj.optString("id");
                                    videoBean.video_thumb = obj.optString("video_thumb");
                                    videoBean.title = obj.optString("title");
                                    videoBean.view_status = obj.optString("view_status");
                                    videoBean.video = obj.optString("video");
                                    videoBean.views = obj.optString("views");
                                    videoBean.location = obj.optString("location");
                                    videoList.add(videoBean);
                                }
                            }
                            // A new adapter is set instead of notifying the old one, so the pager
                            // rebuilds its pages from the refilled list.
                            videoViewPager.setAdapter(new VideoCitizenAdapter(getActivity(), videoList, itemEventListener));
                            // With zero videos the "clear" placeholder shows; with three it is
                            // hidden.
                            videoClear.setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            // On "false" the placeholder is shown, but the pager keeps whatever
                            // adapter and pages it had before.
                            videoClear.setVisibility(View.VISIBLE);
                            Constants.showFalseMessage(jsonObject, getActivity());
                        }
                    } else {
                        showError(response);
                    }
                } catch (Exception e) {
                    // JSON parse errors and any JSONException thrown from showError end here,
                    // after the dialog is already hidden.
                    ExceptionHandler.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure only hides the dialog. No message is shown, and both lists
                // keep their previous contents.
                Constants.hideProgressDialog();
            }
        });
    }

    /*the officers this citizen has rated*/
    public void getListRatingOfficerAPI() {
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        Call<ResponseBody> call = api.listRatingOfficer(AppPreference.getInstance(getActivity()).getString("access_token"));
        Log.e("RaldaTix", "HEADERS : " + call.request().headers().names());
        Constants.showProgressDialog(getActivity(), "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful() && response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(ErrorUtils.getResponseBody(response));
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET listRatingOfficer-=" + jsonObject.toString());
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // Refilling the adapter's own list and then calling
                            // notifyDataSetChanged keeps HomeAdapter and arrayList in step.
                            arrayList.clear();
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    arrayList.add(jsonArray.optJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                            ratingClear.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            // Unlike the video branch, a "false" reply leaves ratingClear and the
                            // current rows as they were.
                            Constants.showFalseMessage(jsonObject, getActivity());
                        }
                    } else {
                        showError(response);
                    }
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();
            }
        });
    }

    /**
     * 401 brings up the session-expired alert, and 400, 403, 404 and 500 get a fixed message for
     * their code. Any other code, such as 502, has its body parsed as JSON, and a body that is not
     * JSON throws JSONException into the caller's catch.
     */
    private void showError(Response<ResponseBody> response) throws JSONException {
        if (response.code() == 401) {
            Constants.showSessionExpireAlert(getActivity());
        } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
        } else {
            JSONObject jsonObject = new JSONObject(ErrorUtils.getResponseBody(response));
            Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), getActivity());
        }
    }
}
