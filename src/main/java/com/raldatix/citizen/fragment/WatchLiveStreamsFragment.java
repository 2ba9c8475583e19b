/*
 * Lists live videos fetched with the videoList call, using type "livevideo" and an empty location,
 * and opens BroadcastActivity as a subscriber when a row's play button is tapped. onCreateView
 * only sets up the recycler. The request runs in every onResume while the network is up, so the
 * list reloads each time the screen comes back to the foreground. Each response refills arrayList
 * in place; setAdapter creates the WatchLiveAdapter on the first non-empty result for a view and
 * later only notifies it. The click handler reads id, broadcastId and token from arrayList at the
 * clicked position, so it relies on that list matching what the adapter shows.
 */
package com.raldatix.citizen.fragment;

import android.content.Intent;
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

import com.raldatix.R;
import com.raldatix.citizen.activity.BroadcastActivity;
import com.raldatix.citizen.adapter.WatchLiveAdapter;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.preference.AppPreference;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WatchLiveStreamsFragment extends Fragment {
    private View parentView;
    private RecyclerView myVideoRecycler;
    /**
     * Created after initView in onCreateView; initView does not touch it, and it is first used by
     * the request started from onResume.
     */
    private ArrayList<JSONObject> arrayList;
    /**
     * Null until a response carries rows. It is kept across view recreation, but setAdapter builds
     * a new one when the new recycler has none.
     */
    private WatchLiveAdapter adapter;
    private TextView videoClear;


    public WatchLiveStreamsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_watchlive, container, false);
        initView();
        arrayList = new ArrayList<>();
        return parentView;
    }

    private void initView() {
        videoClear = (TextView) parentView.findViewById(R.id.video_clear);
        myVideoRecycler = (RecyclerView) parentView.findViewById(R.id.myVideo_Recycler);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Change animations are turned off on the next line, so a row refresh does not cross-fade.
        myVideoRecycler.setLayoutManager(mLayoutManager);
        ((DefaultItemAnimator) myVideoRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onResume() {
        // Runs after onCreateView, so myVideoRecycler and arrayList are set before the request
        // starts.
        super.onResume();
        if (AppUtils.isNetworkConnected()) {
            myVideoRecycler.setVisibility(View.VISIBLE);
            // The string passed after the type and both coordinates are sent empty.
            getLiveListAPI("livevideo", "", "");
        } else {
            // The first child of the activity's content frame anchors the snackbar.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
    }

    /**
     * The adapter is created only after the first non-empty response for this view, so until then
     * the recycler has none.
     */
    public void setAdapter(final List<JSONObject> narrayList, RecyclerView recycler) {
        if (adapter == null || recycler.getAdapter() == null) {
            adapter = new WatchLiveAdapter(getActivity(), narrayList);
            recycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Each call, including calls that only notify, passes a new listener object to the
        // adapter.
        adapter.onItemClickMethod(new WatchLiveAdapter.ItemInterFace() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on any view other than the play button are ignored here.
                if(view.getId() == R.id.play_button_broadcast) {
                    // The network is checked again at tap time, since it may have dropped after
                    // the list loaded.
                    if (AppUtils.isNetworkConnected()) {
                        // The values come from arrayList, not narrayList; the two are the same
                        // object when setAdapter is called from getLiveListAPI. optString gives ""
                        // for a missing key, so a row without broadcastId still opens
                        // BroadcastActivity, with an empty sessionId.
                        String id = arrayList.get(position).optString("id");
                        String sessionId = arrayList.get(position).optString("broadcastId");
                        String token = arrayList.get(position).optString("token");

                        Intent intent = new Intent(getActivity(), BroadcastActivity.class);
                        intent.putExtra("Type", "Subscriber");
                        intent.putExtra("join_id", id);
                        intent.putExtra("sessionId", sessionId);
                        intent.putExtra("token", token);
                        startActivity(intent);
                    } else {
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
                        Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
                    }

                }
            }
        });
    }

    public void getLiveListAPI(String type, String lat, String longg) {
        Api service = ApiFactory.getClient(getActivity()).create(Api.class);
        // The access token saved in preferences goes first, then the type, an empty string and the
        // two coordinates.
        final Call<ResponseBody> call = service.videoList(AppPreference.getInstance(getActivity()).getString("access_token"), type, "", lat, longg);
        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
        // The dialog is closed first thing in both onResponse and onFailure.
        Constants.showProgressDialog(getActivity(), "Loading...");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {

                    // isSuccessful accepts any 2xx, but only exactly 200 is parsed as data; a 204,
                    // for example, goes on to the error-body branch below.
                    if (response.isSuccessful() && response.code() == 200) {
                        String output;
                        output = ErrorUtils.getResponseBody(response);
                        final JSONObject jsonObject = new JSONObject(output);
                        Log.d("tag", jsonObject.toString());
                        // optString turns a string or boolean success into text, and the match
                        // ignores case. A missing key gives "", which matches neither branch.
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET getLiveListAPI-=" + jsonObject.toString());
                            // Here the rows are read straight from the top-level data array.
                            JSONArray jsonArray = jsonObject.optJSONArray("data");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Clearing in place keeps the same list object that the adapter
                                // and the click handler read from.
                                arrayList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.optJSONObject(i);
                                    arrayList.add(obj);
                                }
                                //setUp the videoView

                                myVideoRecycler.setVisibility(View.VISIBLE);
                                videoClear.setVisibility(View.GONE);
                                // Called after the views are shown. The first non-empty response
                                // for a view creates the adapter over arrayList, and later
                                // responses only notify it.
                                setAdapter(arrayList, myVideoRecycler);
                            } else {
                                //Empty Videos layout
                                myVideoRecycler.setVisibility(View.GONE);
                                // An empty or missing array shows the empty text, while arrayList
                                // keeps any earlier rows.
                                videoClear.setVisibility(View.VISIBLE);
                            }

                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            // An explicit false also swaps in the empty text, besides showing the
                            // server's message.
                            myVideoRecycler.setVisibility(View.GONE);
                            videoClear.setVisibility(View.VISIBLE);
                            Constants.showFalseMessage(jsonObject, getActivity());
                        }
                    } else if (response.code() != 400 && response.code() != 500 && response.code() != 403
                            && response.code() != 404 && response.code() != 401) {
                        // Reached for codes other than 200 that are outside 400, 401, 403, 404 and
                        // 500, such as 502; the error body is read as JSON to pick the message.
                        String responseStr;
                        responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jObjError = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jObjError), getActivity());
                    } else if (response.code() == 401) {
                        // A 401 is treated as an expired session.
                        Constants.showSessionExpireAlert(getActivity());
                    } else {
                        // Only 400, 403, 404 and 500 reach here, and each gets a fixed message
                        // chosen by its code.
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
                    }

                } catch (Exception e) {
                    // Any exception thrown while the response is handled, not only a JSON one,
                    // ends here with the failure message.
                    Constants.hideProgressDialog();
                    ExceptionHandler.printStackTrace(e);
                    // An answer that arrives after the screen was left shows no message.
                    if (getActivity() != null)
                        Constants.showToastAlert(ErrorUtils.getString(R.string.failled), getActivity());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure only closes the dialog, and the list keeps whatever it showed
                // before.
                Constants.hideProgressDialog();
            }
        });
    }

}
