/*
 * Shows the user's recorded videos in a list fetched from the server, narrowed by a typed address,
 * and lets the user play or download each one. onCreateView reads the stored coordinates, wires
 * the views through initView and asks getVideoListAPI for the list. The response fills arrayList
 * and rebuilds the adapter through setAdapter, whose click handler either starts fullscreen
 * playback (reporting a view through viewSAPI when needed) or starts a download. For a citizen, an
 * unpaid video first goes to InAppBillingActivity, and the result that comes back to
 * onActivityResult starts the download. The three-argument downloadVideo checks for an existing
 * file and for an id already held in AppController's shared arrayList. The four-argument overload
 * then runs the PRDownloader transfer, updates a notification and removes the id when the transfer
 * ends, pauses or is cancelled.
 */
package com.raldatix.citizen.fragment;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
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

import com.raldatix.AppController;
import com.raldatix.R;
import com.raldatix.citizen.activity.MenuScreen;
import com.raldatix.citizen.adapter.VideoAdapter;
import com.raldatix.comman.Bean.Place;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.CommonUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.helper.KeyboardUtils;
import com.raldatix.inappbilling.InAppBillingActivity;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewMyRecordingFragment extends Fragment {
    /**
     * Text read from the search box when the filter icon is tapped, kept between taps.
     */
    private String address;

    private EditText editTextSearch;
    private ImageView clear;
    private MenuScreen menuScreen;
    private TextView videoClear;
    private CommonUtils commonUtils;
    private View parentView;
    /**
     * Sent with every list request; starts empty and is replaced from preferences in onCreateView
     * and by getLatLongFromAddress.
     */
    private String longitude = "";
    private String latitude = "";
    private RecyclerView myVideoRecycler;
    VideoAdapter adapter;
    /**
     * Static, so every instance of this fragment shares it. It is set to "myvideo" only when the
     * first load runs online, and the filter handler reads it. A fragment created offline
     * therefore filters with whatever value was last held, initially empty.
     */
    public static String videoType = "";

    /**
     * Rows of the current list. It is handed to setAdapter as narrayList, so the adapter, the play
     * branches and the download branch all read the same objects by position. It is cleared before
     * each reload.
     */
    private ArrayList<JSONObject> arrayList = new ArrayList<>();
    /**
     * Fullscreen player view, looked up after startFullscreen so its thumbnail image can be
     * loaded.
     */
    private JZVideoPlayerStandard fullscreenPlayer;

    /**
     * The host activity must be a MenuScreen, since its preferences and filter icon are used
     * directly. The first list load is unfiltered, with an empty name.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_viewmy_recording, container, false);
        menuScreen = (MenuScreen) getActivity();
        commonUtils = new CommonUtils();
        // Read before initView and before the first request, so that request already carries the
        // stored coordinates.
        longitude = menuScreen.appPreference.getString("longitude");
        latitude = menuScreen.appPreference.getString("latitude");
        initView();


        // Offline, no list is requested and a snackbar with a Retry action appears instead.
        if (AppUtils.isNetworkConnected()) {
            videoType = "myvideo";
            getVideoListAPI("myvideo", "", latitude, longitude);
        } else {
            // The first child of android.R.id.content is the root of the activity's own layout and
            // serves as the snackbar anchor; the same lookup repeats wherever the no-internet
            // message is shown.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) (getActivity()).findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }

        // The filter icon belongs to the activity, so each new instance of this fragment replaces
        // the previous listener.
        menuScreen.filterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected()) {
                    address = editTextSearch.getText().toString();

                    // Blank text shows a toast. Text of one or two characters does nothing. Three
                    // or more characters, e.g. "Oak", trigger a filtered request with the current
                    // videoType and coordinates.
                    if (!Constants.isStringNullOrBlank(address)) {
                        if (address.length() > 2) {
                            if (AppUtils.isNetworkConnected()) {
                                // Cleared first, so rows from the previous list are never mixed
                                // with the filtered result.
                                arrayList.clear();
                                getVideoListAPI(videoType, address, latitude, longitude);
                            } else {
                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) (getActivity()).findViewById(android.R.id.content)).getChildAt(0);
                                Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
                            }
                        }
                    } else {
                        Constants.showToastAlert("please enter address", getActivity());
                    }
                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) (getActivity()).findViewById(android.R.id.content)).getChildAt(0);
                    Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
                }

            }
        });


        return parentView;
    }

    /**
     * Must run after parentView is inflated, because every lookup goes through it.
     */
    private void initView() {
        clear = parentView.findViewById(R.id.clear);
        editTextSearch = parentView.findViewById(R.id.editTextSearch);
        videoClear = parentView.findViewById(R.id.video_clear);
        myVideoRecycler = parentView.findViewById(R.id.myVideo_Recycler);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        myVideoRecycler.setItemAnimator(new DefaultItemAnimator());
        myVideoRecycler.setLayoutManager(mLayoutManager);

        clear.setOnClickListener(listener);
        // Emptying the box, by typing or through the clear button, restores the unfiltered
        // "myvideo" list. Any other text only shows the clear button; filtering waits for the
        // filter icon.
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
                // An empty Editable also arrives when setText(null) is called from the clear
                // listener, so both paths reload the same way.
                if (editable.length() == 0) {
                    clear.setVisibility(View.INVISIBLE);

                    arrayList.clear();

                    if (AppUtils.isNetworkConnected()) {

                        getVideoListAPI("myvideo", "", latitude, longitude);
                    } else {
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) (getActivity()).findViewById(android.R.id.content)).getChildAt(0);
                        Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
                    }

                } else clear.setVisibility(View.VISIBLE);


            }
        });

    }

    /**
     * Shared click listener that dispatches by view id; only the clear button is handled. Setting
     * null text fires afterTextChanged with an empty Editable, which hides the button and reloads
     * the full list.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.clear:
                    if (editTextSearch != null) {
                        editTextSearch.setText(null);
                    }
                    break;
            }
        }
    };

    /**
     * Builds a new VideoAdapter on every call, replacing the previous one. The click handler reads
     * rows by adapter position, so narrayList must be the list the adapter shows.
     */
    public void setAdapter(final List<JSONObject> narrayList, RecyclerView recycler) {
        adapter = new VideoAdapter(getActivity(), narrayList);
        recycler.setAdapter(adapter);

        adapter.onItemClickMethod(new VideoAdapter.ItemInterFace() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.download_button:

                        // Downloads are offered only when user_type is "citizen"; for any other
                        // type the tap does nothing. getString must return non-null here, because
                        // equals is called on its result.
                        if (menuScreen.appPreference.getString("user_type").equals("citizen")) {
                            // These reads use the arrayList field, which is the same list as
                            // narrayList when setAdapter is called from getVideoListAPI. optString
                            // gives "" for a missing key.
                            String payment_status = arrayList.get(position).optString("payment_status");
                            String video = arrayList.get(position).optString("video");
                            String title = arrayList.get(position).optString("title");
                            String id = arrayList.get(position).optString("id");
                            // Only the exact string "false" goes to billing. Any other value,
                            // including "" from a missing key, downloads directly. The screen is
                            // started with request code 205, and onActivityResult acts on result
                            // code 206.
                            if (payment_status.equals("false")) {
                                Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
                                intent.putExtra("video_id", id);
                                intent.putExtra("video_url", video);
                                intent.putExtra("title", title);
                                intent.putExtra("INAPP","video");
                                startActivityForResult(intent, 205);
                            } else {
                                try {
                                    // Rebuilding from protocol, host, port and file keeps the path
                                    // and the query, because getFile includes the query. It drops
                                    // any "#" fragment and user-info part. A port of -1 keeps the
                                    // scheme's default port.
                                    URL oldUrl = new URL(video);
                                    URL newUrl = new URL(oldUrl.getProtocol(), oldUrl.getHost(), oldUrl.getPort(), oldUrl.getFile());
                                    String urlfinal = String.valueOf(newUrl);
                                    downloadVideo(title, id, urlfinal);
                                } catch (Exception e) {
                                    ExceptionHandler.printStackTrace(e);
                                }
                            }
                        }

                        break;
                    case R.id.play_button_broadcast:
                        try {
                            // get throws JSONException for a missing key, and the catch below only
                            // logs it, so a row lacking video, title, video_thumb, view_status or
                            // id cannot be played.
                            String urlSre = String.valueOf(narrayList.get(position).get("video"));
                            String title = String.valueOf(narrayList.get(position).get("title"));
                            String thumb = String.valueOf(narrayList.get(position).get("video_thumb"));
                            String view_status = String.valueOf(narrayList.get(position).get("view_status"));
                            String id = String.valueOf(narrayList.get(position).get("id"));

                            // The view is reported through viewSAPI only when view_status is not
                            // "true" (ignoring case). Playback starts either way, without waiting
                            // for the report.
                            if (view_status.equalsIgnoreCase("true")) {
                                Log.e("RaldaTix", "onItemClick: ");
                            } else {
                                viewSAPI(id);
                            }

                            URL oldUrl = new URL(urlSre);
                            URL newUrl = new URL(oldUrl.getProtocol(), oldUrl.getHost(), oldUrl.getPort(), oldUrl.getFile());
                            String urlfinal = String.valueOf(newUrl);

                            // The fill-and-crop display type is set right after the fullscreen
                            // player is started.
                            JZVideoPlayer.startFullscreen(getActivity(), JZVideoPlayerStandard.class, urlfinal, title);
                            JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
                            // The player is found in the activity only after startFullscreen has
                            // added it; the thumbnail then loads into it asynchronously.
                            fullscreenPlayer = (JZVideoPlayerStandard) getActivity().findViewById(cn.jzvd.R.id.jz_fullscreen_id);
                            Picasso.with(getActivity())
                                    .load(thumb)
                                    .into(fullscreenPlayer.thumbImageView);
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                        break;
                    // Handled exactly like the broadcast play button, including the view report
                    // and URL rebuild.
                    case R.id.play_myvideo:
                        try {
                            String urlSre = String.valueOf(narrayList.get(position).get("video"));
                            String title = String.valueOf(narrayList.get(position).get("title"));
                            String thumb = String.valueOf(narrayList.get(position).get("video_thumb"));
                            String view_status = String.valueOf(narrayList.get(position).get("view_status"));
                            String id = String.valueOf(narrayList.get(position).get("id"));

                            if (view_status.equalsIgnoreCase("true")) {
                                Log.e("RaldaTix", "onItemClick: ");
                            } else {
                                viewSAPI(id);
                            }

                            URL oldUrl = new URL(urlSre);
                            URL newUrl = new URL(oldUrl.getProtocol(), oldUrl.getHost(), oldUrl.getPort(), oldUrl.getFile());
                            String urlfinal = String.valueOf(newUrl);

                            JZVideoPlayer.startFullscreen(getActivity(), JZVideoPlayerStandard.class, urlfinal, title);
                            JZVideoPlayer.setVideoImageDisplayType(JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
                            fullscreenPlayer = (JZVideoPlayerStandard) getActivity().findViewById(cn.jzvd.R.id.jz_fullscreen_id);
                            Picasso.with(getActivity())
                                    .load(thumb)
                                    .into(fullscreenPlayer.thumbImageView);
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        break;
                }
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {

            case 206:
                if (data != null) {
                    // The list reload and the download start independently; the download does not
                    // wait for the new list.
                    arrayList.clear();
                    if (AppUtils.isNetworkConnected()) {
                        getVideoListAPI("myvideo", "", latitude, longitude);
                    } else {
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) (getActivity()).findViewById(android.R.id.content)).getChildAt(0);
                        Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
                    }

                    // Reads the same extra keys that setAdapter put into the billing intent.
                    String videoId = data.getStringExtra("video_id");
                    String videoUrl = data.getStringExtra("video_url");
                    String tittle = data.getStringExtra("title");
                    try {

                        URL oldUrl = new URL(videoUrl);
                        URL newUrl = new URL(oldUrl.getProtocol(), oldUrl.getHost(), oldUrl.getPort(), oldUrl.getFile());
                        String urlfinal = String.valueOf(newUrl);
                        downloadVideo(tittle, videoId, urlfinal);

                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);

                    }
                }
                break;

        }
    }

    /**
     * Checks in this order: network, then an existing file named title + id + ".mp4" (e.g.
     * "Parade" and "42" give "Parade42.mp4"), then whether id is already in AppController's shared
     * arrayList of active downloads. Only when all three pass is the transfer started.
     */
    private void downloadVideo(final String title, final String id, final String vidoeUrl) {

        if (AppUtils.isNetworkConnected()) {
            final String dirPath = Constants.getRootDirPath(getActivity());
            File file = new File(dirPath, title + id + ".mp4");
            if (file.exists()) {
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) (getActivity()).findViewById(android.R.id.content)).getChildAt(0);
                Constants.showSnackbar(getActivity(), viewGroup, "Video Already downloaded", "Ok");
            } else {

                // An id already in the list means a transfer for this video is running, so the
                // user only sees "Downloading...".
                if (AppController.getInstance().arrayList.contains(id)) {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) (getActivity()).findViewById(android.R.id.content)).getChildAt(0);
                    Constants.showSnackbar(getActivity(), viewGroup, "Downloading...", "Ok");
                } else {
                    // The start is posted to the main looper, so it runs on the UI thread after
                    // this call returns.
                    Handler mainHandler = new Handler(getActivity().getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Constants.showProgressDialog(getActivity(), "Loading...");
                            // The id is added before the transfer starts, so a second tap during
                            // the download does not start it again. Integer.valueOf requires id to
                            // be a decimal integer; the result becomes the notification id and the
                            // PendingIntent request code.
                            AppController.getInstance().arrayList.add(id);
                            downloadVideo(vidoeUrl, dirPath, title, Integer.valueOf(id));
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            }
        } else {
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) (getActivity()).findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
    }


    /**
     * Sends one call through Api.likeVideo with the stored access token and the video id. A "true"
     * reply is only logged; errors are reported with the same status mapping as getVideoListAPI.
     */
    public void viewSAPI(final String id) {
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        Call<ResponseBody> call = api.likeVideo(menuScreen.appPreference.getString("access_token"), id);
        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString(1));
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
                    CommonUtils.hideProgressDialog();
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure shows nothing to the user.
                CommonUtils.hideProgressDialog();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses any JZVideoPlayer playback when the fragment leaves the foreground.
        JZVideoPlayer.goOnPlayOnPause();
    }

    /**
     * videoType and name select and filter the list on the server. The progress dialog is shown
     * before the call is queued, and each response and failure path hides it.
     */
    public void getVideoListAPI(String videoType, String name, String lat, String longg) {
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        Call<ResponseBody> call = api.videoList(menuScreen.appPreference.getString("access_token"), videoType, name, lat, longg);
        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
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
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET getVideoListAPI-=" + object.toString());
                            // A "true" reply with a non-empty "data" array replaces arrayList with
                            // its objects and rebuilds the adapter. A missing or empty array, or a
                            // "false" reply, hides the list and shows the videoClear view instead.
                            JSONArray jsonArray = object.optJSONArray("data");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Cleared again here, so a second response arriving for an earlier
                                // request replaces rows instead of appending to them.
                                arrayList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // optJSONObject yields null for an element that is not an
                                    // object, and that null is added as a row.
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    arrayList.add(jsonObject);
                                }
                                myVideoRecycler.setVisibility(View.VISIBLE);
                                videoClear.setVisibility(View.GONE);
                                setAdapter(arrayList, myVideoRecycler);
                            } else {
                                myVideoRecycler.setVisibility(View.GONE);
                                videoClear.setVisibility(View.VISIBLE);
                            }

                        } else if (object.optString("success").equalsIgnoreCase("false")) {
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
                Constants.hideProgressDialog();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public void getLatLongFromAddress(final String address) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String googlePlacesData = null;
                try {
                    StringBuilder googleGeocodeUrl = new StringBuilder("https://maps.google.com/maps/api/geocode/json?");
                    // The address is URL-encoded as UTF-8 so that spaces and commas survive in the
                    // query string.
                    googleGeocodeUrl.append("address=" + URLEncoder.encode(address, "utf8"));
                    googleGeocodeUrl.append("&sensor=false");
                    googleGeocodeUrl.append("&key=YOUR_GOOGLE_API_KEY");
                    Log.d("getUrl", googleGeocodeUrl.toString());
                    googlePlacesData = commonUtils.downloadUrl(googleGeocodeUrl.toString());
                } catch (IOException e) {
                    ExceptionHandler.printStackTrace(e);
                }
                // Null when the download threw IOException; onPostExecute passes that null on to
                // getDataFromGeocode.
                return googlePlacesData;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Place placeObj = commonUtils.getDataFromGeocode(result);
                // String concatenation turns the Place values into the string form sent with list
                // requests.
                latitude = "" + placeObj.getLat();
                longitude = "" + placeObj.getLonge();

                KeyboardUtils.hideKeyboardOnview(getActivity());
                if (AppUtils.isNetworkConnected()) {
                    arrayList.clear();

                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) (getActivity()).findViewById(android.R.id.content)).getChildAt(0);
                    Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
                }

            }
        }.execute();
    }


    /**
     * mid serves both as the notification id and as the PendingIntent request code, so each
     * download has its own notification and its own tap intent back to MenuScreen. FLAG_ONE_SHOT
     * lets that intent be used once.
     */
    public void downloadVideo(final String url, final String path, final String mname, final int mid) {

        Intent intent = new Intent(getActivity(), MenuScreen.class);
        intent.putExtra("notification_id", "" + mid);
        intent.putExtra("NAVIGATE_SCREEN", "custom");
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), mid, intent, PendingIntent.FLAG_ONE_SHOT);

        // Auto-cancel is off, so tapping the notification does not remove it; the bar starts at 0
        // of 100.
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getActivity())
                        .setSmallIcon(getNotificationIcon()) //set icon for notification
                        .setContentText("Downloading...") //set notification text
                        .setAutoCancel(false)
                        .setProgress(100, 0, false)
                        .setContentIntent(pendingIntent);
        final NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        // Same name as the existence check in the three-argument overload, so a finished file is
        // found there.
        File file = new File(path, mname + mid + ".mp4");
        // A title containing path parts such as "../" can resolve outside path. In that case the
        // download is abandoned, the dialog is hidden and the id is released so the video can be
        // tried again.
        if (!isInsideDir(new File(path), file)) {
            Constants.hideProgressDialog();
            if (AppController.getInstance().arrayList.contains("" + mid)) {
                AppController.getInstance().arrayList.remove("" + mid);
            }
            return;
        }
        // An existing file of that name is deleted so the downloader starts from an empty file.
        if (file.exists()) {
            file.delete();
        }

        PRDownloader.download(url, path, mname + mid + ".mp4")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // The "Loading..." dialog from the three-argument overload stays up until
                        // the transfer starts or ends.
                        Constants.hideProgressDialog();
                        //set title of notification
                        notificationBuilder.setContentTitle(Constants.wordFirstCap(mname));
                        notificationManager.notify(mid, notificationBuilder.build());
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        Constants.hideProgressDialog();
                        if (AppController.getInstance().arrayList.contains("" + mid)) {
                            AppController.getInstance().arrayList.remove("" + mid);
                        }

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        Constants.hideProgressDialog();
                        if (AppController.getInstance().arrayList.contains("" + mid)) {
                            AppController.getInstance().arrayList.remove("" + mid);
                        }

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(com.downloader.Progress progress) {
                        // total size may be unknown; avoid dividing by zero
                        long progressPercent = progress.totalBytes > 0 ? progress.currentBytes * 100 / progress.totalBytes : 0;
                        notificationBuilder.setContentText(" " + Constants.getProgressDisplayLine(progress.currentBytes, progress.totalBytes));
                        // progressPercent example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                        // Multiplying first keeps the integer division from truncating to 0.
                        notificationBuilder.setProgress(100, (int) progressPercent, false); // You should call this line before .build()
                        notificationManager.notify(mid, notificationBuilder.build());
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Notify when download is complete (100%)
                        Constants.hideProgressDialog();
                        // Completion and failure both keep the notification, replace its text
                        // under the same mid, and release the id from the shared list.
                        notificationBuilder.setContentText("Downloading Completed...");
                        notificationManager.notify(mid, notificationBuilder.build());
                        if (AppController.getInstance().arrayList.contains("" + mid)) {
                            AppController.getInstance().arrayList.remove("" + mid);
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Constants.hideProgressDialog();
                        notificationBuilder.setContentText("Downloading Failed...");
                        notificationManager.notify(mid, notificationBuilder.build());
                        if (AppController.getInstance().arrayList.contains("" + mid)) {
                            AppController.getInstance().arrayList.remove("" + mid);
                        }
                    }

                });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * keeps a sibling such as "/a/videos2/x.mp4" from matching the base "/a/videos". Any
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private int getNotificationIcon() {
        // Uses ic_launcher_marshmello from Android 5.0 (API 21) onward and ic_launcher before
        // that.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher_marshmello : R.mipmap.ic_launcher;
    }

}
