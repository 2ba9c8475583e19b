/*
 * Shows one of four server lists in a RecyclerView, chosen by the LIST_TYPE argument that
 * newInstance stores. onCreateView reads the type, picks the layout and calls initView, which
 * builds the adapter for that type over arrayList. getListAPI then calls the endpoint for the same
 * type, refills arrayList and notifies the adapter, switching between the list and its empty text.
 * Both switches send any type other than the first three to the broadcast videos.
 */
package com.raldatix.citizen.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.raldatix.R;
import com.raldatix.citizen.adapter.BroadcastAdapter;
import com.raldatix.citizen.adapter.LawyersDirectoryAdapter;
import com.raldatix.citizen.adapter.NotificationAdapterCitizen;
import com.raldatix.citizen.adapter.RecentlyContactLawyerAdapter;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.preference.AppPreference;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The citizen's plain lists, one per menu item: the lawyers directory (searchable), recently
 * contacted lawyers, notifications and previously broadcasted videos.
 */
public class CitizenListFragment extends Fragment {

    /**
     * Values for newInstance; any other string is handled as BROADCASTS.
     */
    public static final String LAWYERS_DIRECTORY = "LAWYERS_DIRECTORY";
    public static final String RECENT_LAWYERS = "RECENT_LAWYERS";
    public static final String NOTIFICATIONS = "NOTIFICATIONS";
    public static final String BROADCASTS = "BROADCASTS";

    private View parentView;
    /**
     * Read from the arguments in onCreateView; both switches and the log lines use it.
     */
    private String listType;
    private RecyclerView myVideoRecycler;
    private TextView videoClear;
    private RecyclerView.Adapter<?> adapter;
    /**
     * Refilled by getListAPI; the play-button handler reads it by adapter position.
     */
    private ArrayList<JSONObject> arrayList = new ArrayList<>();

    public CitizenListFragment() {
        // Required empty public constructor
    }

    /**
     * The type travels in the arguments bundle, which the system hands back when it recreates the
     * fragment through the empty constructor.
     */
    public static CitizenListFragment newInstance(String listType) {
        CitizenListFragment fragment = new CitizenListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LIST_TYPE", listType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be made through newInstance, since listType comes only from its
        // arguments.
        listType = getArguments().getString("LIST_TYPE");
        // The directory has the search box of the recordings screen; the other lists are plain.
        parentView = inflater.inflate(listType.equals(LAWYERS_DIRECTORY) ? R.layout.fragment_viewmy_recording : R.layout.fragment_watchlive, container, false);
        initView();
        // Offline, nothing is loaded and the list stays empty; only the snackbar is shown.
        if (AppUtils.isNetworkConnected()) {
            getListAPI();
        } else {
            // The snackbar is attached to the first child of the activity's content view.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
        return parentView;
    }

    private void initView() {
        // video_clear is the empty-state text that getListAPI shows when no rows come back.
        videoClear = (TextView) parentView.findViewById(R.id.video_clear);
        myVideoRecycler = (RecyclerView) parentView.findViewById(R.id.myVideo_Recycler);
        myVideoRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        myVideoRecycler.setItemAnimator(new DefaultItemAnimator());
        switch (listType) {
            case LAWYERS_DIRECTORY:
                videoClear.setText(R.string.no_lawyers_found);
                // Kept as its own type so the search watcher can reach its filter.
                final LawyersDirectoryAdapter directoryAdapter = new LawyersDirectoryAdapter(getActivity(), arrayList);
                adapter = directoryAdapter;
                final EditText editTextSearch = (EditText) parentView.findViewById(R.id.editTextSearch);
                final ImageView clear = (ImageView) parentView.findViewById(R.id.clear);
                editTextSearch.setHint(R.string.search_lawyer);
                // Clearing the box fires afterTextChanged, which hides this icon and filters with
                // an empty string.
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editTextSearch.setText("");
                    }
                });
                // Each change filters the loaded directory through CustomFilter.
                editTextSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        Log.e("RaldaTix", "beforeTextChanged: ");
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        Log.e("RaldaTix", "onTextChanged: ");
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
                        clear.setVisibility(editable.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                        directoryAdapter.getFilter().filter(editable.toString());
                    }
                });
                break;
            case RECENT_LAWYERS:
                videoClear.setText(R.string.no_contacted_lawyers);
                adapter = new RecentlyContactLawyerAdapter(getActivity(), arrayList);
                break;
            case NOTIFICATIONS:
                videoClear.setText(R.string.no_notifications);
                adapter = new NotificationAdapterCitizen(getActivity(), arrayList);
                break;
            default:
                // Any type other than the first three gets the broadcast list.
                BroadcastAdapter broadcastAdapter = new BroadcastAdapter(getActivity(), arrayList);
                adapter = broadcastAdapter;
                // The play button plays the saved video full screen.
                broadcastAdapter.onItemClickMethod(new BroadcastAdapter.ItemInterFace() {
                    @Override
                    public void onItemClick(View v, int p) {
                        // p indexes arrayList, so it must match the adapter's positions; the
                        // entry's "video" field is played full screen with "title" as its title.
                        JSONObject jsonObject = arrayList.get(p);
                        JZVideoPlayer.startFullscreen(getActivity(), JZVideoPlayerStandard.class, jsonObject.optString("video"), jsonObject.optString("title"));
                        JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
                    }
                });
                break;
        }
        myVideoRecycler.setAdapter(adapter);
    }

    /**
     * Calls the endpoint for listType with the stored access token behind a progress dialog; it is
     * called once from onCreateView when online.
     */
    public void getListAPI() {
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        AppPreference appPreference = AppPreference.getInstance(getActivity());
        String token = appPreference.getString("access_token");
        Call<ResponseBody> call;
        switch (listType) {
            case LAWYERS_DIRECTORY:
                // Lawyers for the directory, sent with the stored latitude and longitude; typing
                // in the search box then filters the loaded rows without another call.
                call = api.lawyerlisttAPI(token, "lawyer", "", appPreference.getString("latitude"), appPreference.getString("longitude"));
                break;
            case RECENT_LAWYERS:
                call = api.recentlycotactlawyerAPI(token, "lawyer");
                break;
            case NOTIFICATIONS:
                call = api.notificationlistAPI(token);
                break;
            default:
                // Saved broadcasts of other users, the videos a finished live stream points to.
                call = api.videoList(token, "broadcast", "", "", "");
                break;
        }
        Log.e("RaldaTix", "API " + listType + "------------------->>>>>:" + call.request().url());
        Constants.showProgressDialog(getActivity(), "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // Only code 200 is read as data; any other 2xx code falls to the last branch,
                    // where its body is parsed for an error message.
                    if (response.isSuccessful() && response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(ErrorUtils.getResponseBody(response));
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API " + listType + "=" + jsonObject.toString());
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // Cleared before refilling so a repeated call replaces the rows; a
                            // missing "data" array leaves the list empty and shows the empty text.
                            arrayList.clear();
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // optJSONObject gives null for an entry that is not an object,
                                    // and that value is added as it is.
                                    arrayList.add(jsonArray.optJSONObject(i));
                                }
                            }
                            // The adapter is told only after the whole list is refilled.
                            adapter.notifyDataSetChanged();
                            myVideoRecycler.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);
                            videoClear.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            // A false success shows the empty text as well as the server's
                            // message.
                            myVideoRecycler.setVisibility(View.GONE);
                            videoClear.setVisibility(View.VISIBLE);
                            Constants.showFalseMessage(jsonObject, getActivity());
                        }
                    } else if (response.code() == 401) {
                        Constants.showSessionExpireAlert(getActivity());
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
                    } else {
                        JSONObject jsonObject = new JSONObject(ErrorUtils.getResponseBody(response));
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), getActivity());
                    }
                } catch (Exception e) {
                    // Any error here, such as a body that is not JSON, is only logged; the list
                    // keeps its previous rows.
                    ExceptionHandler.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // On a network failure only the progress dialog closes; the list and the empty
                // text stay as they were.
                Constants.hideProgressDialog();
            }
        });
    }
}
