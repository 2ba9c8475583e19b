/*
 * Shows a list fetched from the service's topRated call in a RecyclerView, or a text view instead
 * when the list comes back empty. onCreateView builds the view and the list, and initView binds a
 * HomeAdapter to that list straight away. If the network is up, getListRatedOfficerAPI then makes
 * one request per view creation. Its callback refills the shared arrayList in place and calls
 * setAdapter, which by then only notifies the adapter. Answers other than 200 are split by status
 * code into a server-supplied message, a session-expired alert for 401, or a fixed message chosen
 * by code.
 */
package com.raldatix.citizen.fragment;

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
import com.raldatix.citizen.adapter.HomeAdapter;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.preference.AppPreference;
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

public class TopRatedPoliceFragment extends Fragment {


    /**
     * A field on the fragment, so it outlives the view; setAdapter builds a new one when the
     * recycler of a recreated view has no adapter.
     */
    HomeAdapter adapter;
    private View parentView;

    private RecyclerView myVideoRecycler;
    /**
     * Holds the rows the adapter shows; it is made anew in each onCreateView and then filled in
     * place by each response.
     */
    private ArrayList<JSONObject> arrayList;
    private TextView videoClear;


    public TopRatedPoliceFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_watchlive, container, false);
        // The list must exist before initView hands it to the adapter
        arrayList = new ArrayList<>();
        initView();
        // The request is made only when a view is created, so coming back to the screen without
        // recreating the view does not refresh it.
        if (AppUtils.isNetworkConnected()) {
            myVideoRecycler.setVisibility(View.VISIBLE);
            getListRatedOfficerAPI();
        } else {
            // The first child of the activity's content frame anchors the snackbar.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }

        return parentView;
    }

    private void initView() {
        videoClear = (TextView) parentView.findViewById(R.id.video_clear);
        myVideoRecycler = (RecyclerView) parentView.findViewById(R.id.myVideo_Recycler);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        // Change animations are turned off on the next line, so a changed row does not cross-fade
        // between its old and new contents.
        myVideoRecycler.setLayoutManager(mLayoutManager);
        ((DefaultItemAnimator) myVideoRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Binds the adapter to this view's arrayList; later refreshes refill that same list rather
        // than passing a new one.
        setAdapter(arrayList, myVideoRecycler);
    }

    public void setAdapter(final List<JSONObject> narrayList, RecyclerView recycler) {
        // The first call for a new view uses narrayList; later calls just notify, so the list given
        // first must be the one that is updated.
        if (adapter == null || recycler.getAdapter() == null) {
            adapter = new HomeAdapter(getActivity(), narrayList);
            recycler.setAdapter(adapter);
        } else {
            // The caller replaces the whole list, so every row is rebound rather than single
            // items.
            adapter.notifyDataSetChanged();
        }

    }

    public void getListRatedOfficerAPI() {
        // A client is built for each request, and the access token saved in preferences is passed
        // to topRated.
        Api service = ApiFactory.getClient(getActivity()).create(Api.class);
        final Call<ResponseBody> call = service.topRated(AppPreference.getInstance(getActivity()).getString("access_token"));
        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
        // The dialog opened here is closed first thing in both onResponse and onFailure.
        Constants.showProgressDialog(getActivity(), "Loading...");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {

                    // isSuccessful accepts any 2xx, but only exactly 200 is parsed as data; a 204,
                    // for example, fails here and goes to the next branch because it is not among
                    // the excluded codes.
                    if (response.isSuccessful() && response.code() == 200) {
                        String output;


                        output = ErrorUtils.getResponseBody(response);
                        final JSONObject jsonObject = new JSONObject(output);
                        Log.d("tag", jsonObject.toString());
                        // optString turns a string or boolean success into text, and the match
                        // ignores case. A missing key gives "", which matches neither branch, so
                        // only the dialog is closed.
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET getListRatedOfficer-=" + jsonObject.toString());
                            // The rows sit one level down, under data.data.
                            JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("data");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Clearing first stops rows from an earlier response piling up.
                                // The list object itself is kept because the adapter was given it.
                                arrayList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // optJSONObject gives null for an element that is not an
                                    // object, and that null is added as it is.
                                    JSONObject obj = jsonArray.optJSONObject(i);
                                    arrayList.add(obj);
                                }

                                // initView already bound the adapter to this list, so this
                                // normally only notifies.
                                setAdapter(arrayList, myVideoRecycler);
                                myVideoRecycler.setVisibility(View.VISIBLE);
                                videoClear.setVisibility(View.GONE);
                            } else {
                                //Empty Videos layout
                                myVideoRecycler.setVisibility(View.GONE);
                                // An empty or missing array hides the recycler but leaves the
                                // earlier rows in arrayList.
                                videoClear.setVisibility(View.VISIBLE);

                            }

                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            // An explicit false shows the server's own message and leaves the list
                            // as it was.
                            Constants.showFalseMessage(jsonObject, getActivity());
                        }
                    } else if (response.code() != 400 && response.code() != 500 && response.code() != 403
                            && response.code() != 404 && response.code() != 401) {
                        // Reached for codes other than 200 that are outside 400, 401, 403, 404 and
                        // 500, such as 201 or 502; the error body is read as JSON to pick the
                        // message.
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

                } catch (JSONException e) {
                    // Reached when a body, in either the success or the error branch, is not valid
                    // JSON.
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                    // An answer that arrives after the screen was left shows no message.
                    if (getActivity() != null)
                        Constants.showToastAlert(ErrorUtils.getString(R.string.failled), getActivity());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure only closes the dialog; no message is shown and the list keeps
                // its old state.
                Constants.hideProgressDialog();

            }
        });
    }


}
