/*
 * Runs a live video broadcast screen in one of two roles, chosen by the "Type" intent extra: a
 * publisher that streams its own camera, or a subscriber that watches another user's stream. After
 * the permission check, a publisher confirms going live, geocodes its stored coordinates and asks
 * the backend to start a broadcast. That response supplies the session id, token and broadcast id,
 * and the publisher then connects the OpenTok session and publishes. A subscriber gets those
 * values from the intent, asks the backend to join, then connects and subscribes to the first
 * stream it receives. The REST callbacks, the session callbacks and the lifecycle methods share
 * sessionId, token, joinId, mSession, webStatus and isKilledstatus; a publisher's broadcast is
 * ended on the server by the cancel or proceed buttons or by onPause, and webStatus stops further
 * end calls once one has succeeded.
 */
package com.raldatix.citizen.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.comman.Bean.Place;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.CommonUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.DialogUtils;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for the session, the publisher, the camera, archive events and the
 * subscriber, so every OpenTok callback lands on this instance and reads the same fields. Most of
 * those callbacks only log; the ones that drive the flow are the session's onConnected,
 * onStreamReceived, onStreamDropped and onError.
 */
public class BroadcastActivity extends BaseActivity implements Session.SessionListener, PublisherKit.PublisherListener, Publisher.CameraListener
        , Session.ArchiveListener, SubscriberKit.SubscriberListener {

    private final static String LOG_TAG = BroadcastActivity.class.getSimpleName();

    /**
     * Broadcast credentials. For a subscriber all three come from the intent in onCreate; for a
     * publisher they are filled from the startBroadcastAPI response. joinId is the server's
     * broadcast id, sent by joinBroadcastAPI, endBroadcastAPI and liveBroadcastAPI.
     */
    private String sessionId = "";
    private String token = "";
    private String joinId = "";
    /**
     * Created in connectSession. Null means no connection was ever started, which disconnect and
     * onPause check before touching the session or the publisher.
     */
    private Session mSession;
    private Publisher mPublisher;
    private Subscriber mSubscriber;
    private Context mcontext = this;
    /**
     * Milliseconds left on the publisher's countdown; timerforvideo sets it to 60000 and lowers it
     * by 1000 on each tick.
     */
    private int time = 0;
    private Timer timer;
    /**
     * The video_type that onPause passes to endBroadcastAPI. It is "cancel" until the countdown
     * reaches zero and "end" afterwards, so leaving before the first minute sends cancel and
     * leaving later sends end.
     */
    private String isKilledstatus = "cancel";
    private ImageView rotate;
    private ImageView cancel;
    private ImageView proceed;
    private ImageView local;
    private TextView livetxt;
    /**
     * Prompt for the go-live dialog in the first permission callback; the other permission
     * callback shows the same text as a literal.
     */
    private String message;
    private String type;
    private FrameLayout mPublisherViewContainer;
    private FrameLayout mSubscriberViewContainer;
    /**
     * Role names compared with type. Any value equal to neither is treated as a subscriber in
     * initView's else branch and in onPause, but the callbacks that test for subscriber explicitly
     * do nothing for it.
     */
    private String subscriber = "Subscriber";
    private String publisher = "Publisher";
    /**
     * Blinking animation on the live label. initView starts it, and it is cancelled and reset
     * wherever the session is disconnected.
     */
    private Animation startAnimation;
    /*
     * Set once the broadcast must no longer be ended on the server.
     * */
    private boolean webStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole broadcast. The screen turning off would pause the
        // activity, and onPause ends a publisher's broadcast or closes a subscriber's screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_view);
        if (getIntent() != null) {
            type = getIntent().getStringExtra("Type");
            message = "Do you want to go live?";
            // Only a subscriber reads credentials here; a publisher gets them later from
            // startBroadcastAPI. type is dereferenced here and in every role check, so the
            // launching intent must carry a "Type" extra.
            if (type.equalsIgnoreCase(subscriber)) {
                joinId = getIntent().getStringExtra("join_id");
                sessionId = getIntent().getStringExtra("sessionId");
                token = getIntent().getStringExtra("token");
            }
            // Starts the permission check. The flow continues in the permission callbacks
            // overridden below, which are the only callers of initView, so no views, network calls
            // or session are set up until permissions resolve.
            checkRequiredPermission(Constants.BROADCAST_PERMISSION);
        }

    }


    /**
     * Binds the views and sets their visibility by role, then starts the network flow. A publisher
     * geocodes its stored position, which leads to startBroadcastAPI; a subscriber calls
     * joinBroadcastAPI. For a publisher this runs only after the go-live confirmation.
     */
    private void initView() {
        mPublisherViewContainer = findViewById(R.id.publisher_container);
        mSubscriberViewContainer = findViewById(R.id.subscriber_container);
        cancel = findViewById(R.id.cancel);
        rotate = findViewById(R.id.rotate);
        proceed = findViewById(R.id.proceed);
        livetxt = findViewById(R.id.live);
        local = findViewById(R.id.local);

        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinking_animation);
        livetxt.startAnimation(startAnimation);


        cancel.setOnClickListener(listener);
        rotate.setOnClickListener(listener);
        proceed.setOnClickListener(listener);


        // The publisher shows its camera container and the cancel button; onConnected later
        // reveals rotate, the live label and the local indicator. The subscriber hides rotate and
        // proceed because it has no publisher to rotate or end.
        if (type.equalsIgnoreCase(publisher)) {//for publisher side
            mPublisherViewContainer.setVisibility(View.VISIBLE);
            mSubscriberViewContainer.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);

        } else {//for subscriber side
            mPublisherViewContainer.setVisibility(View.GONE);
            mSubscriberViewContainer.setVisibility(View.VISIBLE);
            rotate.setVisibility(View.GONE);
            proceed.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
        }
        if (AppUtils.isNetworkConnected()) {
            if (type.equalsIgnoreCase(publisher)) {
                // With no stored latitude the publisher branch stops here: no broadcast is started
                // and the screen stays open with the cancel button.
                if (!Constants.isStringNullOrBlank(appPreference.getString("latitude"))) {
                    String latitude = appPreference.getString("latitude");
                    String longitude = appPreference.getString("longitude");
                    getAddressFromLatLong(latitude, longitude);
                }
            } else {
                // Uses the joinId, sessionId and token that onCreate read from the intent.
                joinBroadcastAPI();
            }
        } else {
            // The snackbar attaches to the first child of the content root. With no network
            // neither role starts its API call, and this method does not run initView again.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) BroadcastActivity.this.findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(BroadcastActivity.this, viewGroup, BroadcastActivity.this.getResources().getString(R.string.no_internet), "Retry");
        }
    }


    /*
     * Click Listeners of the buttons.
     * */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The cancel button depends on role. A publisher confirms, tears down its stream
                // and asks the server to cancel the broadcast; a subscriber simply leaves.
                case R.id.cancel:
                    if (type.equalsIgnoreCase(publisher)) {
                        DialogUtils.showCustomDialogBox(BroadcastActivity.this, "Are you sure you want to delete broadcasted video?", new DialogUtils.ConfirmationDialogListener() {
                            @Override
                            public void onConfirmed() {
                                // These steps match disconnect but do not finish the activity. The
                                // screen is closed by the success branch of endBroadcastAPI, so if
                                // that call fails or is skipped the activity stays open.
                                if (mSession != null) {
                                    if (mPublisher != null) {
                                        mPublisher.destroy();
                                    }
                                    mSession.disconnect();
                                    try {
                                        startAnimation.cancel();
                                        startAnimation.reset();
                                    } catch (Exception ex) {
                                        Log.e("RaldaTix", ex.getMessage());
                                    }
                                    if (AppUtils.isNetworkConnected()) {
                                        // Skipped once an earlier end call has succeeded, so this
                                        // button sends no second end request for the same
                                        // broadcast id.
                                        if (!webStatus) {
                                            endBroadcastAPI("", "cancel");
                                        }
                                    } else {
                                        Constants.showToastAlert(getResources().getString(R.string.no_internet), BroadcastActivity.this);
                                    }
                                } else {
                                    if (AppUtils.isNetworkConnected()) {
                                        if (!webStatus) {
                                            endBroadcastAPI("", "cancel");
                                        }
                                    } else {
                                        Constants.showToastAlert(getResources().getString(R.string.no_internet), BroadcastActivity.this);
                                    }
                                }
                            }

                            @Override
                            public void onCanceled() {
                                Log.e(LOG_TAG, "onCanceled: cancel");
                            }
                        });
                    } else {
                        // A subscriber owns no broadcast, so leaving needs no server call.
                        // disconnect does nothing when no session was created.
                        disconnect();
                        finish();
                    }
                    break;
                case R.id.rotate:
                    // mPublisher is built only in onConnected, so this call needs the session to
                    // have connected first.
                    mPublisher.swapCamera();
                    break;
                case R.id.proceed:
                    // Proceed is made visible when the countdown in timerforvideo reaches zero. It
                    // asks for confirmation and then ends the broadcast with "end"; the success
                    // branch of that call shows a saved message and closes the screen.
                    if (AppUtils.isNetworkConnected()) {
                        if (AppUtils.isNetworkConnected()) {
                            if (!webStatus) {
                                DialogUtils.showendvideoDialogBox(BroadcastActivity.this, new DialogUtils.CustomListener() {
                                    @Override
                                    public void onClickOk(Dialog dialog) {
                                        // Connectivity is checked again when OK is tapped, which
                                        // can be long after the dialog opened. When offline, this
                                        // code does not dismiss the dialog, so OK can be tapped
                                        // again.
                                        if (AppUtils.isNetworkConnected()) {
                                            dialog.dismiss();
                                            endBroadcastAPI("", "end");
                                        } else {
                                            Constants.showToastAlert(getResources().getString(R.string.no_internet), BroadcastActivity.this);
                                        }
                                    }
                                });
                            }
                        } else {
                            Constants.showToastAlert(getResources().getString(R.string.no_internet), BroadcastActivity.this);
                        }
                    } else {
                        Constants.showToastAlert(getResources().getString(R.string.no_internet), BroadcastActivity.this);
                    }
                    break;
            }
        }
    };

    /*
     * Initialize connection with session of the video using credentials.
     * */
    public void connectSession(String sessionId, String token) {
        String apiKey = "YOUR_OPENTOK_API_KEY";
        // Builds the session. connect runs asynchronously, and its result arrives in onConnected
        // or onError on this activity. startBroadcastAPI calls this for a publisher and
        // joinBroadcastAPI for a subscriber.
        mSession = new Session.Builder(mcontext, apiKey, sessionId).build();
        mSession.setSessionListener(this);
        mSession.setArchiveListener(this);
        mSession.connect(token);
    }

    /*
     * Permission callbacks; the publisher confirms before going live.
     * */
    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted() {
        super.invokedWhenNoOrAllreadyPermissionGranted();
        // A publisher must confirm going live before initView runs. Declining sets webStatus, so
        // the onPause that follows finish sends no end request; the screen then disconnects and
        // closes. A subscriber goes straight to initView.
        if (type.equalsIgnoreCase(publisher)) {
            DialogUtils.showCustomDialogBox(this, message, new DialogUtils.ConfirmationDialogListener() {
                @Override
                public void onConfirmed() {
                    initView();
                }

                @Override
                public void onCanceled() {
                    webStatus = true;
                    disconnect();
                    finish();

                }
            });
        } else {
            initView();
        }
    }

    @Override
    public void invokedWhenPermissionGranted() {
        super.invokedWhenPermissionGranted();
        // Same branching as the callback above, except that declining here leaves webStatus false.
        // The end request in onPause is then gated only by the joinId check, and startBroadcastAPI
        // has not filled joinId yet.
        if (type.equalsIgnoreCase(publisher)) {
            DialogUtils.showCustomDialogBox(this, "Do you want to go live?", new DialogUtils.ConfirmationDialogListener() {
                @Override
                public void onConfirmed() {
                    initView();
                }

                @Override
                public void onCanceled() {
                    disconnect();
                    finish();
                }
            });
        } else {
            initView();
        }

    }

    /*
     * Camera listener, followed by the publisher, session and subscriber callbacks.
     * */
    @Override
    public void onCameraChanged(Publisher publisher, int i) {
        Log.e(LOG_TAG, "onCameraChanged: onCameraChanged............");
    }

    @Override
    public void onCameraError(Publisher publisher, OpentokError opentokError) {
        Log.e(LOG_TAG, "onCameraError: onCameraError............");

    }


    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.e(LOG_TAG, "onStreamCreated:onStreamCreated............");

    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.e(LOG_TAG, "onStreamDestroyed...:");

    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Log.e(LOG_TAG, "onError....: ");

    }

    @Override
    public void onConnected(Session session) {
        // Only the publisher acts on connection; a subscriber waits for onStreamReceived. The
        // publisher is built, attached to its container and published, then the live indicators
        // appear and the one-minute countdown starts.
        if (type.equalsIgnoreCase(publisher)) { //publisher
            mPublisher = new Publisher.Builder(this).resolution(Publisher.CameraCaptureResolution.HIGH).frameRate(Publisher.CameraCaptureFrameRate.FPS_30).build();
            mPublisher.setPublisherListener(this);
            mPublisher.setCameraListener(this);
            // Switches away from the builder's default camera as soon as the publisher is created;
            // the rotate button calls the same method to switch between cameras.
            mPublisher.swapCamera();
            // Fill scaling crops the video so that it covers the container instead of letterboxing
            // it.
            mPublisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            mPublisherViewContainer.addView(mPublisher.getView());
            mSession.publish(mPublisher);
            rotate.setVisibility(View.VISIBLE);
            livetxt.setVisibility(View.VISIBLE);
            local.setVisibility(View.VISIBLE);
            // The countdown starts at session connection, not at the start request, so the proceed
            // button appears about one minute after going live.
            timerforvideo();
        }
    }

    @Override
    public void onDisconnected(Session session) {
        Log.e(LOG_TAG, "onDisconnected: ");
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        if (type.equalsIgnoreCase(subscriber)) {//subscriber
            // Only the first stream is subscribed. Later streams are ignored while mSubscriber is
            // set, and onStreamDropped clears it when any stream drops.
            if (mSubscriber == null) {
                mSubscriber = new Subscriber.Builder(this, stream).build();
                mSubscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
                mSubscriber.setSubscriberListener(this);
                // The view is added after subscribing. For a subscriber, the live label and local
                // indicator are shown only once a stream arrives.
                mSession.subscribe(mSubscriber);
                mSubscriberViewContainer.addView(mSubscriber.getView());
                livetxt.setVisibility(View.VISIBLE);
                local.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.e(LOG_TAG, "onStreamDropped: ");
        if (type.equalsIgnoreCase(subscriber)) {
            if (mSubscriber != null) {
                // Clearing mSubscriber before showing the dialog means that repeated drop events
                // show the dialog at most once per subscribed stream.
                mSubscriber = null;
                mSubscriberViewContainer.removeAllViews();
                DialogUtils.showOkDialogBox(BroadcastActivity.this, "The video broadcast has ended. To view broadcasted video please go to Previously Broadcasted Videos.", new DialogUtils.AlertMessageListener() {
                    @Override
                    public void onClickOk() {
                        disconnect();
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.e(LOG_TAG, "onError: " + opentokError.getMessage());
        // Any session error, in either role, shows the OpenTok message and closes the screen on
        // OK. For a publisher, the end request is then made by the onPause that finish triggers,
        // using isKilledstatus.
        DialogUtils.showOkDialogBox(BroadcastActivity.this, opentokError.getMessage(), new DialogUtils.AlertMessageListener() {
            @Override
            public void onClickOk() {
                disconnect();
                finish();
            }
        });
    }

    @Override
    public void onArchiveStarted(Session session, String archiveId, String archiveName) {
        Log.e(LOG_TAG, "onArchiveStarted: ");
    }


    @Override
    public void onArchiveStopped(Session session, String archiveId) {
        Log.e(LOG_TAG, "onArchiveStopped : Done............");
    }

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        Log.e(LOG_TAG, "onArchiveStarted: ");
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.e(LOG_TAG, "onDisconnected: ");
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        Log.e(LOG_TAG, "onError: ");
    }


    /**
     * Back only logs. The screen closes through the buttons and dialogs that call finish, or after
     * onPause: a successful end request closes a publisher's screen, and a joined subscriber's
     * screen is closed directly.
     */
    @Override
    public void onBackPressed() {
        Log.e(LOG_TAG, "onBackPressed: ");
    }


    /**
     * Asks the server to start a broadcast at the geocoded position. On success it stores
     * sessionId, token and joinId from the "data" object, connects the session and calls
     * liveBroadcastAPI. On an error it only shows an alert, and the publisher stays on the screen
     * with no session.
     */
    public void startBroadcastAPI(final String lattitude, final String longitude, final String selectedAddress) {
        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("location", selectedAddress);
        map.put("latitude", lattitude);
        map.put("longitude", longitude);
        final Call<ResponseBody> call = api.startBroadcast(appPreference.getString("access_token"), map);
        Log.e("RaldaTix", " : " + call.request().headers());
        // One progress dialog covers the request. Every callback path hides it, including the
        // catch block, so a parse failure does not leave it showing.
        CommonUtils.createProgressDialog(this, 0);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommonUtils.hideProgressDialog();
                JSONObject responseJSONObject;
                try {
                    // A success status other than 200, such as 201, skips this branch. Because it
                    // is not in the listed error codes, it reaches the last else, which parses the
                    // body as an error.
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(output);
                        // the response carries the session token, so only its status is logged
                        Log.d("tag", "startBroadcastAPI success=" + jsonObject.optString("success"));
                        // "success" is compared as text, so a JSON boolean true and the string
                        // "true" both match. Any other value, or a missing key, falls through both
                        // branches with no message.
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API startBroadcastAPI succeeded");
                            JSONObject dataResponse = jsonObject.optJSONObject("data");
                            // optJSONObject returns null when "data" is missing. The exception
                            // that follows is caught and logged, so no session is started.
                            sessionId = dataResponse.optString("session_id");
                            token = dataResponse.optString("token");
                            joinId = dataResponse.optString("id");
                            // connectSession returns before the session is up, so the
                            // liveBroadcastAPI request is sent without waiting for onConnected.
                            connectSession(sessionId, token);
                            if (AppUtils.isNetworkConnected()) {
                                liveBroadcastAPI(joinId, sessionId, token);
                            } else {
                                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                Constants.showSnackbar(BroadcastActivity.this, viewGroup, getResources().getString(R.string.no_internet), "Retry");
                            }
                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            // "error" may be an array or a single object. optJSONArray returns
                            // null for an object, which is then read directly; for an array, only
                            // the first entry's message is shown.
                            JSONArray error_message = jsonObject.optJSONArray("error");
                            if (error_message == null) {
                                String message = jsonObject.getJSONObject("error").getString("message");
                                Constants.showToastAlert(message, mcontext);
                            } else {
                                String message = error_message.getJSONObject(0).getString("message");
                                Constants.showToastAlert(message, mcontext);
                            }
                        }
                    } else {
                        // 401 is treated as an expired login. The other listed codes map to a
                        // fixed message by status, and every remaining code is expected to carry a
                        // JSON error body.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                            if (response.code() == 401) {
                                Constants.showSessionExpireAlert(mcontext);
                            } else {
                                Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                            }
                        } else {
                            String responseStr = ErrorUtils.getResponseBody(response);
                            responseJSONObject = new JSONObject(responseStr);
                            Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(responseJSONObject), mcontext);
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.hideProgressDialog();
                    Log.e("RaldaTix", e.getMessage());
                }
            }

            // A transport failure, such as no connection or a timeout, shows a generic failure
            // toast, and no session is started.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommonUtils.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mcontext);
            }
        });
    }

    /**
     * Tells the server that a subscriber is joining broadcast joinId. Only when "success" is
     * "true" does it connect the session with the intent's sessionId and token. Each error
     * response except a 401 shows a dialog whose OK disconnects and closes the screen; the
     * disconnect does nothing here because no session exists yet.
     */
    public void joinBroadcastAPI() {
        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        final Call<ResponseBody> call = api.joinBroadcast(appPreference.getString("access_token"), joinId);
        Log.e("RaldaTix", " : " + call.request().headers());
        CommonUtils.createProgressDialog(this, 0);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommonUtils.hideProgressDialog();
                JSONObject responseJSONObject;
                try {
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(output);
                        Log.d("tag", jsonObject.toString());
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API joinBroadcastAPI=" + jsonObject.toString());
                            connectSession(sessionId, token);
                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            JSONArray error_message = jsonObject.optJSONArray("error");
                            if (error_message == null) {
                                String message = jsonObject.getJSONObject("error").getString("message");
                                DialogUtils.showOkDialogBox(BroadcastActivity.this, message, new DialogUtils.AlertMessageListener() {
                                    @Override
                                    public void onClickOk() {
                                        disconnect();
                                        finish();
                                    }
                                });
                            } else {
                                String message = error_message.getJSONObject(0).getString("message");
                                DialogUtils.showOkDialogBox(BroadcastActivity.this, message, new DialogUtils.AlertMessageListener() {
                                    @Override
                                    public void onClickOk() {
                                        disconnect();
                                        finish();
                                    }
                                });
                            }
                        }
                    } else {
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                            if (response.code() == 401) {
                                Constants.showSessionExpireAlert(mcontext);
                            } else {
                                DialogUtils.showOkDialogBox(BroadcastActivity.this, ErrorUtils.getHtttpCodeError(response.code()), new DialogUtils.AlertMessageListener() {
                                    @Override
                                    public void onClickOk() {
                                        disconnect();
                                        finish();
                                    }
                                });
                            }
                        } else {
                            String responseStr = ErrorUtils.getResponseBody(response);
                            responseJSONObject = new JSONObject(responseStr);
                            DialogUtils.showOkDialogBox(BroadcastActivity.this, ErrorUtils.checkJosnErrorBody(responseJSONObject), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    disconnect();
                                    finish();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.hideProgressDialog();
                    Log.e("RaldaTix", e.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A transport failure only hides the progress dialog. The subscriber stays on a
                // screen with no session, and the subscriber branch of onPause does not close it
                // either, because mSession is still null.
                CommonUtils.hideProgressDialog();
            }
        });
    }


    /**
     * video_type is "cancel" or "end", and the title is always empty.
     */
    public void endBroadcastAPI(final String strtittle, final String video_type) {
        // Sends the broadcast id with the requested video_type. On success it sets webStatus,
        // which blocks later end calls from cancel, proceed and onPause, and closes the screen.
        // For "end" it closes after a confirmation dialog; for "cancel" it closes at once. Every
        // error response and the catch block reset webStatus to false, so a later button press or
        // pause can try again.
        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", joinId);
        map.put("title", strtittle);
        map.put("video_type", video_type);
        final Call<ResponseBody> call = api.endBroadcast(appPreference.getString("access_token"), map);
        Log.e("RaldaTix", " : " + call.request().headers());
        CommonUtils.createProgressDialog(this, 0);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                JSONObject responseJSONObject;
                try {
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(output);
                        Log.d("tag", jsonObject.toString());
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API endBroadcast=" + jsonObject.toString());
                            webStatus = true;
                            // Any video_type other than "end" takes the else branch and closes
                            // without a message. onPause passes either "cancel" or "end", taken
                            // from isKilledstatus.
                            if (video_type.equalsIgnoreCase("end")) {
                                DialogUtils.showOkDialogBox(BroadcastActivity.this, "Video has been saved successfully.", new DialogUtils.AlertMessageListener() {
                                    @Override
                                    public void onClickOk() {
                                        disconnect();
                                        finish();
                                    }
                                });
                            } else {
                                disconnect();
                                finish();
                            }
                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            webStatus = false;
                            CommonUtils.hideProgressDialog();
                            JSONArray error_message = jsonObject.optJSONArray("error");
                            if (error_message == null) {
                                String message = jsonObject.getJSONObject("error").getString("message");
                                Constants.showToastAlert(message, mcontext);
                            } else {
                                String message = error_message.getJSONObject(0).getString("message");
                                Constants.showToastAlert(message, mcontext);
                            }
                        }
                    } else {
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                            webStatus = false;
                            if (response.code() == 401) {
                                Constants.showSessionExpireAlert(mcontext);
                            } else {
                                Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                            }
                        } else {
                            webStatus = false;
                            String responseStr = ErrorUtils.getResponseBody(response);
                            responseJSONObject = new JSONObject(responseStr);
                            Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(responseJSONObject), mcontext);
                        }
                    }
                } catch (Exception e) {
                    webStatus = false;
                    CommonUtils.hideProgressDialog();
                    Log.e("RaldaTix", e.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A transport failure leaves webStatus false and the screen open, so the
                // publisher's next pause sends the end request again.
                CommonUtils.hideProgressDialog();
            }
        });
    }


    /*
     * Resolve the address with the Google geocode api, then start the broadcast.
     * */
    @SuppressLint("StaticFieldLeak")
    public void getAddressFromLatLong(final String lat, final String lon) {
        // Resolves lat and lon on a background thread. onPostExecute then runs on the main thread
        // and calls startBroadcastAPI with the coordinates and formatted address from the result,
        // not with the stored preference values.
        try {
            new AsyncTask<Void, Void, Place>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    CommonUtils.createProgressDialog(BroadcastActivity.this, 0);

                }

                @Override
                protected Place doInBackground(Void... params) {
                    CommonUtils commonUtils = null;
                    String googlePlacesData = null;
                    Place placeObj = null;
                    try {
                        // Built from the geocode_url string resource, with the coordinates joined
                        // by a comma in the latlng parameter.
                        String googleGeocodeUrl = getString(R.string.geocode_url) + "?latlng=" + lat + "," + lon + "&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";
                        commonUtils = new CommonUtils();
                        googlePlacesData = commonUtils.downloadUrl(googleGeocodeUrl);
                        placeObj = commonUtils.getAddressFromGeocode(googlePlacesData);
                    } catch (IOException e) {
                        Log.e("RaldaTix", e.getMessage());
                    }
                    // placeObj is null when the download throws an IOException. onPostExecute then
                    // throws on place.toString(), logs the exception, hides the dialog and never
                    // starts the broadcast.
                    return placeObj;
                }

                @Override
                protected void onPostExecute(Place place) {
                    super.onPostExecute(place);
                    try {
                        Log.e("RaldaTix", "Geocode url response == " + place.toString());
                        CommonUtils.hideProgressDialog();
                        // Appending "" turns the Place coordinates into strings for the request
                        // map.
                        String lattitude = place.getLat() + "";
                        String longitude = place.getLonge() + "";
                        String selectedAddress = place.getFormattendAddress();
                        startBroadcastAPI(lattitude, longitude, selectedAddress);
                    } catch (Exception e) {
                        CommonUtils.hideProgressDialog();
                        Log.e("RaldaTix", e.getMessage());
                    }
                }
            }.execute();


        } catch (Exception e) {
            CommonUtils.hideProgressDialog();
            Log.e("RaldaTix", e.getMessage());
        }
    }


    @Override
    protected void onDestroy() {
        // A request started just before finish, such as the end request from onPause, may still be
        // showing its progress dialog, so the dialog is hidden here. The timer is cancelled
        // because its task posts to this activity's views every second.
        super.onDestroy();
        CommonUtils.hideProgressDialog();
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Counts down one minute for the publisher, starting from onConnected. java.util.Timer runs
     * its task on a background thread, so each tick moves to the UI thread through runOnUiThread
     * before touching time or any view.
     */
    private void timerforvideo() {
        // Must stay a multiple of 1000, because the tick tests time == 0. For example, 60500 would
        // step from 500 to -500, never reach zero and never switch to "end".
        time = 60000; //1 min
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            time = time - 1000;
                            // The first tick runs immediately (delay 0), so time goes from 60000
                            // to 59000 at once and reaches 0 on the 60th tick, about 59 seconds
                            // after scheduling. From then on a pause sends "end" instead of
                            // "cancel", proceed replaces cancel, and the timer stops. An exception
                            // during a tick also stops it.
                            if (time == 0) {
                                isKilledstatus = "end";
                                proceed.setVisibility(View.VISIBLE);
                                cancel.setVisibility(View.GONE);
                                timer.cancel();
                            }
                        } catch (Exception e) {
                            timer.cancel();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (type.equalsIgnoreCase(publisher)) {
            if (!webStatus) {
                if (!Constants.isStringNullOrBlank(joinId)) {
                    endBroadcastAPI("", isKilledstatus);
                }
            }
            if (AppUtils.isNetworkConnected()) {
                if (mSession != null) {
                    if (mPublisher != null) {
                        mPublisher.destroy();
                    }
                    mSession.disconnect();
                    try {
                        startAnimation.cancel();
                        startAnimation.reset();
                    } catch (Exception ex) {
                        Log.e("RaldaTix", ex.getMessage());
                    }
                }
            } else {
                Constants.showToastAlert(getResources().getString(R.string.no_internet), BroadcastActivity.this);
            }
        } else if (mSession != null) { //subscriber
            // Once joined, a subscriber never resumes a view; any pause leaves the broadcast and
            // closes the screen. A pause before joining (the permission prompt) keeps it open.
            disconnect();
            finish();
        }
    }


    /**
     * Tears down what this activity created: the publisher if one was built, then the session,
     * then the blinking label. It does nothing when no session exists, as before connectSession
     * runs. Every caller follows it with finish; the cancel button and onPause repeat the same
     * steps inline instead of calling it.
     */
    public void disconnect() {
        if (mSession != null) {
            if (mPublisher != null) {
                mPublisher.destroy();
            }
            mSession.disconnect();
            try {
                startAnimation.cancel();
                startAnimation.reset();
            } catch (Exception ex) {
                Log.e("RaldaTix", ex.getMessage());
            }
        }
    }


    /**
     * Sends the broadcast id, session id and token to the server's live-broadcast notification
     * endpoint right after the session connect starts. Success is only logged and errors are only
     * shown as toasts. Nothing here changes state, so a failure does not stop the broadcast.
     */
    public void liveBroadcastAPI(final String id, final String sessionId, final String token) {
        Api api = ApiFactory.getClient(mcontext).create(Api.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("session_id", sessionId);
        map.put("token", token);
        final Call<ResponseBody> call = api.liveBroadcastNotification(appPreference.getString("access_token"), map);
        Log.e("RaldaTix", " : " + call.request().headers());
        CommonUtils.createProgressDialog(this, 0);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommonUtils.hideProgressDialog();
                JSONObject responseJSONObject;
                try {
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(output);
                        Log.d("tag", jsonObject.toString(1));
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API liveBroadcast=" + jsonObject.toString());
                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            JSONArray error_message = jsonObject.optJSONArray("error");
                            if (error_message == null) {
                                String message = jsonObject.getJSONObject("error").getString("message");
                                Constants.showToastAlert(message, mcontext);
                            } else {
                                String message = error_message.getJSONObject(0).getString("message");
                                Constants.showToastAlert(message, mcontext);
                            }
                        }
                    } else {
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                            if (response.code() == 401) {
                                Constants.showSessionExpireAlert(mcontext);
                            } else {
                                Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                            }
                        } else {
                            String responseStr = ErrorUtils.getResponseBody(response);
                            responseJSONObject = new JSONObject(responseStr);
                            Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(responseJSONObject), mcontext);
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.hideProgressDialog();
                    Log.e("RaldaTix", e.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommonUtils.hideProgressDialog();
            }
        });
    }
}
