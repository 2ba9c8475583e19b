/*
 * Lists the saved broadcasts in a vertical RecyclerView and plays them full screen. onCreateView
 * inflates the layout and casts the host; when online it calls getVideoListAPI, whose asynchronous
 * answer fills arrayList and installs the adapter from newAdapter, and offline it only shows a
 * retry snackbar. Row taps come back to onVideoClick with the row position, which indexes
 * arrayList. With broadcast_status "true" stored, the video plays and, if not yet viewed, viewSAPI
 * reports the view; otherwise the host's purchase popup opens. Subclasses override newAdapter and
 * onVideoClick to change the rows and the tap handling.
 */
package com.raldatix.lawyer.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.lawyer.adapter.LawyerBroadcastVideoAdapter;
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
 * The lawyer's broadcast videos: the broadcasts other users saved. Playing one needs broadcast
 * access; without it the host's purchase popup opens.
 */
public class LawyerVideoFragment extends Fragment {

    /**
     * Read by LawyerBroadcastVideoAdapter: any type but "myvideo" shows the broadcast play button.
     */
    public static String videoType = "broadcast";

    private View parentView;
    private RecyclerView myVideoRecycler;
    private TextView videoClear;
    /**
     * MenuLawyerScreen is a MenuBailBondScreen, so both hosts provide showBroadcasrPayment.
     */
    private MenuBailBondScreen act;
    /**
     * Shared by the load and the tap handler: the adapter gets this same list, so a tapped
     * position is read straight from it.
     */
    private ArrayList<JSONObject> arrayList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_watchlive, container, false);
        // Throws ClassCastException unless the host is a MenuBailBondScreen; both requests and
        // onVideoClick read act's preferences.
        act = (MenuBailBondScreen) getActivity();
        initView();

        if (Constants.isInternetOn(getActivity())) {
            getVideoListAPI();
        } else {
            // The snackbar is anchored on the root view of the activity's layout.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            act.showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
        return parentView;
    }

    private void initView() {
        videoClear = (TextView) parentView.findViewById(R.id.video_clear);
        myVideoRecycler = (RecyclerView) parentView.findViewById(R.id.myVideo_Recycler);
        // A vertical linear list with the default item animations.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        myVideoRecycler.setItemAnimator(new DefaultItemAnimator());
        myVideoRecycler.setLayoutManager(mLayoutManager);
    }

    /*list adapter, its taps handed to onVideoClick; BailBondVideoFragment shows the bail bondsman's*/
    protected RecyclerView.Adapter newAdapter(List<JSONObject> narrayList) {
        LawyerBroadcastVideoAdapter adapter = new LawyerBroadcastVideoAdapter(getActivity(), narrayList);
        // Every row tap is forwarded, whatever view was hit; onVideoClick filters by view id.
        adapter.onItemClickMethod(new LawyerBroadcastVideoAdapter.ItemInterFace() {
            @Override
            public void onItemClick(View v, int position) {
                onVideoClick(v, position);
            }
        });
        return adapter;
    }

    protected void onVideoClick(View view, int position) {
        // Only the broadcast play button acts here; taps on any other view of the row do nothing.
        if (view.getId() == R.id.play_button_broadcast) {
            // An exact, case-sensitive match: a missing key reads as "" and so counts as no
            // access.
            if (act.appPreference.getString("broadcast_status").equals("true")) {
                JSONObject video = arrayList.get(position);
                // A view is reported only if the server does not already mark the video viewed;
                // playback starts without waiting for that request.
                if (!video.optString("view_status").equalsIgnoreCase("true")) {
                    viewSAPI(video.optString("id"));
                }
                // Opens the JZVideoPlayer full-screen player with the video's URL and title.
                JZVideoPlayer.startFullscreen(getActivity(), JZVideoPlayerStandard.class, video.optString("video"), video.optString("title"));
                // setVideoImageDisplayType is a static setting of the player library, called after
                // the full-screen player has started.
                JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
            } else {
                // This source label differs from the home pager's "adapter".
                act.showBroadcasrPayment("Broadcast_List");
            }
        }
    }

    //API for the saved broadcasts
    public void getVideoListAPI() {
        // Same request as the home fragment: the token, type "broadcast", an empty third argument
        // and the stored location, where missing values go as "".
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        // "broadcast" asks for the broadcasts other users saved, as opposed to "livevideo" and
        // "myvideo".
        Call<ResponseBody> call = api.videoList(act.appPreference.getString("access_token"), "broadcast", "", act.appPreference.getString("latitude"), act.appPreference.getString("longitude"));
        Log.e("RaldaTix", "HEADERS : " + call.request().headers().names());
        // Closed first thing in onResponse and onFailure, so every answer hides it.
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
                        // Compared without case; values other than true and false change nothing.
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET getVideoListAPI-=" + object.toString());
                            JSONArray jsonArray = object.optJSONArray("data");
                            // Cleared before filling, so a second load does not duplicate rows.
                            arrayList.clear();
                            // A null or empty data array shows videoClear in place of the list.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Rows are kept as raw JSON, and onVideoClick reads their
                                    // fields by name.
                                    arrayList.add(jsonArray.optJSONObject(i));
                                }
                                myVideoRecycler.setVisibility(View.VISIBLE);
                                videoClear.setVisibility(View.GONE);
                                myVideoRecycler.setAdapter(newAdapter(arrayList));
                            } else {
                                myVideoRecycler.setVisibility(View.GONE);
                                videoClear.setVisibility(View.VISIBLE);
                            }
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            // Unlike the home fragment, a false answer also hides the list and
                            // shows videoClear before the message.
                            myVideoRecycler.setVisibility(View.GONE);
                            videoClear.setVisibility(View.VISIBLE);
                            Constants.showFalseMessage(object, getActivity());
                        }
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(getActivity());
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
                        }
                    } else {
                        // Other failing codes are read as a JSON error body; a body that is not
                        // JSON ends in the JSONException catch.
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
                // A network failure only closes the dialog, with no message to the user.
                Constants.hideProgressDialog();
            }
        });
    }

    //API counting a view of the video played
    public void viewSAPI(String id) {
        // Reports a view of the video with this id through the likeVideo endpoint, fire and
        // forget: there is no progress dialog, and neither arrayList nor the rows are updated from
        // its answer.
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        Call<ResponseBody> call = api.likeVideo(act.appPreference.getString("access_token"), id);
        Log.e("RaldaTix", "HEADERS : " + call.request().headers().names());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        // Success is only logged; a false answer shows the server's message.
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API viewSAPI=" + object.toString());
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
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure is only logged; the user sees nothing.
                Log.e("RaldaTix", "onFailure: API viewSAPI", t);
            }
        });
    }
}
