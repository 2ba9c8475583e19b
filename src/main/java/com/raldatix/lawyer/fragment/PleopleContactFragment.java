/*
 * Lists the people who have contacted the user and opens a profile screen with one person's
 * details when a row is tapped. On view creation it binds the views and attaches a touch-based
 * click listener. If the device is online it requests the contacted list with the stored access
 * token; otherwise the host shows a retry snackbar. Each response is turned into ContactedBean
 * objects in contactedBeansList, which both the adapter and the click listener read by position.
 * Failed requests are answered with a toast or a session-expired alert, chosen by HTTP code.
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
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.RecyclerItemClickListener;
import com.raldatix.lawyer.Bean.ContactedBean;
import com.raldatix.lawyer.activity.CitizenProfileActivity;
import com.raldatix.lawyer.adapter.PeopleContactedAdapter;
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
 * profileActivityClass is the hook a subclass overrides to change the screen a row opens;
 * fetching, parsing and the intent extras are shared.
 */
public class PleopleContactFragment extends Fragment {


    private View parentView;
    private RecyclerView recyclerList;
    private TextView noPeopletextview;
    private BaseActivity act;
    /**
     * Shared by the adapter and the click listener, so a tapped position indexes the same rows the
     * adapter drew.
     */
    private ArrayList<ContactedBean> contactedBeansList = new ArrayList<>();
    /**
     * Null until setAdapter runs for a response that returned people.
     */
    private PeopleContactedAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.fragment_pleople_contact, container, false);
        // The host is MenuLawyerScreen or MenuBailBondScreen, whose BaseActivity provides
        // appPreference and showSnackbar.
        act = (BaseActivity) getActivity();
        // Runs before the request so the callback finds recyclerList and noPeopletextview bound.
        intView();

        //Network connection is required.
        if (Constants.isInternetOn(getActivity())) {
            getContactedAPI();
        } else {
            // The snackbar is anchored on the first child of the activity's content frame, the
            // root of the host's layout.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            act.showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
        return parentView;
    }


    /**
     * Sets the layout manager and click listener but attaches no adapter, so the list stays empty
     * until a response with people arrives.
     */
    private void intView() {
        noPeopletextview = (TextView) parentView.findViewById(R.id.no_peopleTextView);
        recyclerList = (RecyclerView) parentView.findViewById(R.id.recycler_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerList.setItemAnimator(new DefaultItemAnimator());
        recyclerList.setLayoutManager(mLayoutManager);

        //setting item click listener on recyclerview items
        recyclerList.addOnItemTouchListener(new RecyclerItemClickListener(getContext() ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position is used directly as an index into contactedBeansList, which
                        // is in the same order as the adapter's rows.
                        ContactedBean contactedBean = contactedBeansList.get(position);
                        Intent intent = new Intent(getActivity(), profileActivityClass());
                        // These are the same twelve extras the notification screen sends, here
                        // taken from the bean's getters.
                        intent.putExtra("id", contactedBean.getId());
                        intent.putExtra("user_id", contactedBean.getUser_id());
                        intent.putExtra("lawyer_id", contactedBean.getLawyer_id());
                        intent.putExtra("type", contactedBean.getType());
                        intent.putExtra("created_at", contactedBean.getCreated_at());
                        intent.putExtra("first_name", contactedBean.getFirst_name());
                        intent.putExtra("last_name", contactedBean.getLast_name());
                        intent.putExtra("phone", contactedBean.getPhone());
                        intent.putExtra("email", contactedBean.getEmail());
                        intent.putExtra("city", contactedBean.getCity());
                        intent.putExtra("state", contactedBean.getState());
                        intent.putExtra("profile_picture", contactedBean.getProfile_picture());
                        startActivity(intent);
                    }
                })
        );
    }

    /*the citizen profile screen a row opens; PleopleContactBailBondFragment opens the bail bondsman's*/
    protected Class<?> profileActivityClass() {
        return CitizenProfileActivity.class;
    }

    //API for get contacted
    public void getContactedAPI() {
        // Creates a client per call; the token from appPreference goes into the request built by
        // contactedAPI.
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        final Call<ResponseBody> req = api.contactedAPI(act.appPreference.getString("access_token"));
        Log.e("RaldaTix", "HEADERS : " + req.request().headers().names());
        Constants.showProgressDialog(getActivity(), "Loading...");
        req.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Hidden at the start of every answered request, whichever branch follows.
                Constants.hideProgressDialog();
                try {
                    // Any 2xx counts as success here, whereas the notification screen accepts only
                    // 200.
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        // toString(1) pretty-prints with a one-space indent and can throw
                        // JSONException, which the catch below handles.
                        Log.d("tag", object.toString(1));

                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET contactedAPI-=" + object.toString());
                            JSONArray jsonArray = object.optJSONArray("data");
                            // A missing or empty data array only shows the no-people text; the
                            // previous beans and the adapter stay as they were.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                noPeopletextview.setVisibility(View.GONE);
                                // Cleared first, because a view made again fetches the list again.
                                contactedBeansList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    // Every field is read with optString, so a missing key yields
                                    // a default value instead of throwing and the row is still
                                    // added.
                                    String id = jsonObject.optString("id");
                                    String user_id = jsonObject.optString("user_id");
                                    String lawyer_id = jsonObject.optString("lawyer_id");
                                    String type = jsonObject.optString("type");
                                    String created_at = jsonObject.optString("created_at");
                                    String first_name = jsonObject.optString("first_name");
                                    String last_name = jsonObject.optString("last_name");
                                    String phone = jsonObject.optString("phone");
                                    String email = jsonObject.optString("email");
                                    // The server's cityName and stateName fields become the bean's
                                    // city and state.
                                    String city = jsonObject.optString("cityName");
                                    String state = jsonObject.optString("stateName");
                                    String profile_picture = jsonObject.optString("profile_picture");

                                    ContactedBean contactedBean = new ContactedBean();
                                    contactedBean.setId(id);
                                    contactedBean.setUser_id(user_id);
                                    contactedBean.setLawyer_id(lawyer_id);
                                    contactedBean.setType(type);
                                    contactedBean.setCreated_at(created_at);
                                    contactedBean.setFirst_name(first_name);
                                    contactedBean.setLast_name(last_name);
                                    contactedBean.setPhone(phone);
                                    contactedBean.setEmail(email);
                                    contactedBean.setCity(city);
                                    contactedBean.setState(state);
                                    contactedBean.setProfile_picture(profile_picture);
                                    contactedBeansList.add(contactedBean);
                                }
                                // This is called only for a non-empty array, so the adapter exists
                                // only after the first response for this view that returns people.
                                setAdapter(contactedBeansList, recyclerList);
                            } else {
                                noPeopletextview.setVisibility(View.VISIBLE);
                            }
                        }else if (object.optString("success").equalsIgnoreCase("false")) {
                            // With success false the server's message is shown and the list views
                            // are left unchanged.
                            Constants.showFalseMessage(object, getActivity());
                        }
                    } else {
                        // Codes other than 400, 401, 403, 404 and 500 are read as a JSON error
                        // body. A 422, for example, gets the message checkJosnErrorBody finds, a
                        // 401 shows the session-expired alert, and a 500 gets the fixed text from
                        // getHtttpCodeError(500).
                        if (response.code() != 400 && response.code() != 500 && response.code() != 403 && response.code() != 404 && response.code() != 401) {
                            String responseStr = ErrorUtils.getResponseBody(response);
                            // A body that is not JSON throws JSONException here and ends in the
                            // generic failure toast below.
                            JSONObject jsonObject = new JSONObject(responseStr);
                            Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), getActivity());
                        }else if (response.code() == 401) {
                            Constants.showSessionExpireAlert(getActivity());
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
                        }
                    }
                } catch (JSONException e) {
                    // Hides the dialog again, though it was already hidden at the start of
                    // onResponse.
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                    // An answer that arrives after the screen was left shows no message.
                    if (getActivity() != null)
                        Constants.showToastAlert(ErrorUtils.getString(R.string.failled), getActivity());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A request with no HTTP answer only hides the dialog; no message is shown and the
                // views stay as they were.
                Constants.hideProgressDialog();
            }
        });
    }

    //setting adapter to recyclerview
    public void setAdapter(final List<ContactedBean> narrayList, RecyclerView recycler) {
        // The adapter is created once per view around the list passed in. Later calls only notify
        // it, so the list must be updated in place.
        if (adapter == null || recycler.getAdapter() == null) {
            // The check on recycler.getAdapter() catches a RecyclerView from a recreated view
            // while the field still holds the old adapter, so the new view gets an adapter too.
            adapter = new PeopleContactedAdapter(getActivity(), narrayList);
            recycler.setAdapter(adapter);
        } else {
            // notifyDataSetChanged redraws every row from the refilled list; it does not animate
            // individual changes.
            adapter.notifyDataSetChanged();
        }
    }
}
