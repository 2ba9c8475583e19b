/*
 * Shows the user's notifications in a vertical list and opens a profile screen when a
 * contact-request row is tapped. On view creation it binds the views and attaches an adapter over
 * the shared arrayList. If the network is up it requests the list with the stored access token;
 * otherwise it shows a retry snackbar. The response callback refills arrayList in place and calls
 * setAdapter again, which only notifies the existing adapter, so the list object the adapter holds
 * is never replaced. The outcome of the request decides whether the list or the notification_clear
 * text is shown.
 */
package com.raldatix.lawyer.fragment;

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
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.lawyer.activity.CitizenProfileActivity;
import com.raldatix.lawyer.adapter.NotificationAdapterLawyer;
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

/**
 * profileActivityClass is the one hook a subclass overrides to open a different profile screen;
 * the request, the list handling and the intent extras are shared.
 */
public class NotificationFragmentLawyer extends Fragment {

    private View parentView;
    private RecyclerView recyclerView;
    private TextView notificationClear;
    /**
     * The one list the adapter reads, so it is cleared and refilled rather than reassigned.
     */
    private ArrayList<JSONObject> arrayList = new ArrayList<>();
    /**
     * Null until the first setAdapter call; later calls reuse this instance and only notify it.
     */
    private NotificationAdapterLawyer notificationAdapter;
    /**
     * Read for the access token and for the 401 alert; the cast throws ClassCastException if the
     * host is not a BaseActivity.
     */
    private BaseActivity act;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is MenuLawyerScreen or MenuBailBondScreen, whose BaseActivity appPreference
        // supplies the access token for the request.
        parentView = inflater.inflate(R.layout.fragment_notification, container, false);
        act = (BaseActivity) getActivity();
        // Runs before the request so the callback finds recyclerView and notificationClear bound
        // and the adapter already attached.
        initView();
        if (AppUtils.isNetworkConnected()) { //Network connection required.
            getNotificationApi();
        } else {
            // The snackbar is anchored on the first child of the activity's content frame, which
            // is the root of the host's layout.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
        return parentView;
    }

    private void initView() {
        //view binder for layout
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_list);
        notificationClear = (TextView) parentView.findViewById(R.id.notification_clear);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter is attached over the still-empty arrayList, so the list exists before any
        // data arrives and the response only has to fill that same list.
        setAdapter(arrayList, recyclerView);
    }

    /**
     * The first call builds the adapter around narrayList and later calls only notify it, so
     * callers must pass the list the adapter already holds. Each call also hands the adapter a new
     * click listener.
     */
    public void setAdapter(final List<JSONObject> narrayList, RecyclerView recycler) {
        if (notificationAdapter == null) {
            notificationAdapter = new NotificationAdapterLawyer(getActivity(), narrayList);
            recycler.setAdapter(notificationAdapter);
        } else {
            notificationAdapter.notifyDataSetChanged();
        }

        //setting onclick listener on recyclerview items on on item click event called
        notificationAdapter.onItemClickMethod(new NotificationAdapterLawyer.ItemInterFace() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes narrayList, which is always arrayList here, the list the
                // adapter was built with. A row tapped while the list refreshes has none.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only rows whose type is contacted_request react to a tap; a row of any other
                // type does nothing.
                JSONObject notificationObject = narrayList.get(position);
                //getting type field from responnse
                if (notificationObject.optString("type").equals("contacted_request")) {

                    // The target screen comes from profileActivityClass, so a subclass changes the
                    // destination without copying this intent building.
                    Intent intent = new Intent(getActivity(), profileActivityClass());
                    intent.putExtra("id", notificationObject.optString("id"));
                    // The extra named user_id carries the row's form_id field, while the contacted
                    // list in PleopleContactFragment fills user_id from a user_id field.
                    intent.putExtra("user_id", notificationObject.optString("form_id"));
                    intent.putExtra("lawyer_id", notificationObject.optString("lawyer_id"));
                    intent.putExtra("type", notificationObject.optString("type"));
                    intent.putExtra("created_at", notificationObject.optString("created_at"));
                    intent.putExtra("first_name", notificationObject.optString("first_name"));
                    intent.putExtra("last_name", notificationObject.optString("last_name"));
                    intent.putExtra("phone", notificationObject.optString("phone"));
                    intent.putExtra("email", notificationObject.optString("email"));
                    // The city and state extras are read from the cityName and stateName keys of
                    // the row.
                    intent.putExtra("city", notificationObject.optString("cityName"));
                    intent.putExtra("state", notificationObject.optString("stateName"));
                    intent.putExtra("profile_picture", notificationObject.optString("profile_picture"));
                    startActivity(intent);
                }
            }
        });
    }

    /*the citizen profile screen a row opens; NotificationFragmentBailBond opens the bail bondsman's*/
    protected Class<?> profileActivityClass() {
        return CitizenProfileActivity.class;
    }

    /**
     * Builds the client, sends the token and shows a progress dialog; enqueue returns at once and
     * Retrofit runs the callback on the main thread when the answer or a failure arrives.
     */
    public void getNotificationApi() {
        final Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        final Call<ResponseBody> req = api.notificationlistAPI(act.appPreference.getString("access_token"));
        // Only header names are logged, not their values.
        Log.e("RaldaTix", "HEADERS : " + req.request().headers().names());
        Constants.showProgressDialog(getActivity(), "Loading...");
        req.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Hidden before any branch, so no outcome below leaves the dialog up.
                Constants.hideProgressDialog();
                try {
                    // isSuccessful accepts any 2xx, but the extra check for 200 sends every other
                    // 2xx (for example 204) down the error branch.
                    if (response == null || !response.isSuccessful() || response.code() != 200) {
                        if (response != null) {
                            notificationClear.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            // Codes other than 400, 401, 403, 404 and 500 are read as a JSON error
                            // body. A 422, for instance, is parsed and checkJosnErrorBody picks
                            // its message, a 401 brings up the host's alert, and a 404 gets the
                            // fixed text from getHtttpCodeError(404).
                            if (response.code() != 400 && response.code() != 500 && response.code() != 403 && response.code() != 404 && response.code() != 401) {
                                String responseStr = ErrorUtils.getResponseBody(response);
                                // A body that is not JSON throws JSONException here, which the
                                // catch below only logs.
                                JSONObject jsonObject = new JSONObject(responseStr);
                                Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), getActivity());
                            } else if (response.code() == 401) {
                                act.appPreference.showCustomAlert(act, getResources().getString(R.string.http_401_error));
                            } else {
                                Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
                            }
                        }
                    } else {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);

                        // success is read as a string and compared ignoring case, so "true",
                        // "TRUE" and a JSON boolean true all match.
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: FAN NOTIFICATION API LIST=============>>>>>>>>>>" + object.toString());
                            JSONArray jsonArray = object.optJSONArray("data");
                            // A missing or empty data array shows the empty text and leaves
                            // arrayList holding its previous rows.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                notificationClear.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // Cleared in place, so the adapter, which holds this same list,
                                // sees the new rows after notify.
                                arrayList.clear();
                                //getting values from json array response
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    arrayList.add(jsonObject);
                                }
                            } else {
                                notificationClear.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            // Runs for both the filled and the empty case once success is true;
                            // with an adapter already present it only notifies it.
                            setAdapter(arrayList, recyclerView);
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            notificationClear.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            Constants.showFalseMessage(object, getActivity());
                        }
                    }
                } catch (Exception e) {
                    // Any exception, JSON parse errors included, is only logged, and the views
                    // keep whatever state the branch above left.
                    ExceptionHandler.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // onFailure covers requests that got no HTTP answer, such as a network error; it
                // shows the empty text and a generic failure message.
                notificationClear.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Constants.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), getActivity());
            }
        });
    }
}
