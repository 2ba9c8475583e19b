/*
 * Shows a citizen's profile taken from the launching intent's extras and lets the user email or
 * call that citizen. Both actions first send the citizen's id and the chosen contact type through
 * the api's getRecentlyContactedLawyer call, authorised with the stored access token. The email
 * chooser or dialer opens only after a reply whose success value is "true". The type field is set
 * in the click listener and read later in the response callback, so it carries the chosen action
 * across the asynchronous request. A progress dialog is shown before the request and hidden again
 * in both response and failure callbacks.
 */
package com.raldatix.lawyer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raldatix.R;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Relies on the inherited appPreference for the access token and on Constants helpers for dialogs,
 * toasts and text formatting.
 */
public class CitizenProfileActivity extends BaseActivity {

    /**
     * Sent as the "id" parameter when a contact is recorded.
     */
    private String userId;
    Toolbar mToolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    private Context mContext = this;
    /**
     * Copied from intent extras in onCreate, so any of these may be null when an extra is absent;
     * type is assigned only by the click listener.
     */
    private String phone, city, email, state, firstName, lastName, profilePicture, type;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_citizen_profile);
        // getStringExtra returns null for a missing key, and the display code passes most of these
        // fields through ifNullReplace before showing them.
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("user_id");
            firstName = getIntent().getStringExtra("first_name");
            lastName = getIntent().getStringExtra("last_name");
            phone = getIntent().getStringExtra("phone");
            email = getIntent().getStringExtra("email");
            city = getIntent().getStringExtra("city");
            state = getIntent().getStringExtra("state");
            profilePicture = getIntent().getStringExtra("profile_picture");
        }
        // Both steps look up views in the layout inflated above, so they must run after
        // setContentView.
        setToolBar();
        initView();
    }

    private void setToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.backward_arrow);
        }
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.citizen));
        // Every margin is converted from 0, so the toolbar title gets no margin on any side.
        int left = Constants.getPixelValue(mContext, 0);
        int top = Constants.getPixelValue(mContext, 0);
        int right = Constants.getPixelValue(mContext, 0);
        int bottom = Constants.getPixelValue(mContext, 0);
        mToolbar.setTitleMargin(left, top, right, bottom);
        Constants.setToolBarActivity(collapsingToolbarLayout, mContext);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the back arrow set up in setToolBar; it closes the screen, and all
            // other items go to the base class.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {

        ImageView userImageView = (ImageView) findViewById(R.id.userImageView);
        TextView emailTV = (TextView) findViewById(R.id.email_me);
        TextView callTV = (TextView) findViewById(R.id.call_me);
        TextView stateTV = (TextView) findViewById(R.id.state);
        TextView cityTV = (TextView) findViewById(R.id.city);
        TextView emailUserTV = (TextView) findViewById(R.id.email);
        TextView phoneTV = (TextView) findViewById(R.id.phone);
        TextView nameTV = (TextView) findViewById(R.id.name);
        // The two contact views share one listener, which tells them apart by view id.
        callTV.setOnClickListener(listener);
        emailTV.setOnClickListener(listener);
        stateTV.setText(Constants.ifNullReplace(state));
        cityTV.setText(Constants.ifNullReplace(city));
        emailUserTV.setText(Constants.ifNullReplace(email));
        phoneTV.setText(Constants.ifNullReplace(phone));
        nameTV.setText(Constants.ifNullReplace(Constants.wordFirstCap(firstName)) + " " +
                Constants.wordFirstCap(lastName));
        // The image loads only for a non-blank URL; otherwise the view keeps whatever the layout
        // gives it.
        if (!Constants.isStringNullOrBlank(profilePicture)) {
            // thumbnail(0.5f) first shows a half-size version while the full image loads, and
            // SOURCE keeps the downloaded original in the disk cache.
            Glide.with(this).load(profilePicture).thumbnail(0.5f).
                    placeholder(R.mipmap.defult_user)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            // Returning false leaves error handling to Glide, which keeps the
                            // placeholder path as configured.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean
                                                               isFirstResource) {

                            // Returning false lets Glide put the loaded image into userImageView
                            // as usual.
                            return false;
                        }
                    })
                    .into(userImageView);
        }


    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.toolbarbackpress) {
                finish();
            }else if (id == R.id.email_me) {
                // The action is stored before the request because the response callback reads type
                // to choose between dialer and email.
                type = "email";
                if (AppUtils.isNetworkConnected()) {
                    RecentlyContactedLawyerAPI();
                } else {
                    // The snackbar is anchored to the first child of the content frame, which is
                    // the root of this activity's layout.
                    ViewGroup rootLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    Constants.showSnackbar(mContext, rootLayout, getResources().getString(R.string.no_internet), "Retry");
                }
            } else if (id == R.id.call_me) {
                type = "call";
                if (AppUtils.isNetworkConnected()) {
                    RecentlyContactedLawyerAPI();
                } else {
                    ViewGroup rootLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    Constants.showSnackbar(mContext, rootLayout, getResources().getString(R.string.no_internet), "Retry");
                }

            }


        }
    };

    /**
     * Records that the shown citizen was contacted, then opens the dialer or email chooser
     * according to type once the server confirms.
     */
    public void RecentlyContactedLawyerAPI() {
        Api api = ApiFactory.getClient(this).create(Api.class);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("id", userId);
        hashMap.put("type", type);
        // The access token comes from preferences and goes in as the first argument, with id and
        // type as the request map.
        Call<ResponseBody> call = api.getRecentlyContactedLawyer(appPreference.getString("access_token"),
                hashMap);

        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
        // The dialog is shown before enqueue, so every callback path must hide it.
        Constants.showProgressDialog(mContext, "Loading..");
        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, where starting activities is allowed.
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {

                    // Only 2xx replies reach this branch; the body is read as text and parsed as
                    // JSON.
                    if (response.isSuccessful()) {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Log.d("tag", jsonObject.toString(1));
                        // optString yields an empty string when "success" is missing, so a reply
                        // without it matches neither branch and nothing further happens.
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API getRecentlyContactedLawyer=" + jsonObject.toString());
                            // With type "call", a phone value of "12345" opens the dialer via
                            // openCallingPage, and a blank phone does nothing.
                            if (type.equals("call")) {
                                if (!Constants.isStringNullOrBlank(phone)) {
                                    openCallingPage(phone);
                                }

                            } else {
                                // The chooser opens with the citizen's address as the recipient.
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.setType("text/plain");
                                // EXTRA_EMAIL takes a String array of recipients, so the single
                                // address is wrapped in one.
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                            }

                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            // A "false" reply shows the server's message and stops; the return
                            // leaves no further work in this callback.
                            Constants.showFalseMessage(jsonObject, mContext);
                            return;
                        }
                    } else if (response.code() == 400 ||
                            response.code() == 500
                            || response.code() == 403
                            || response.code() == 404 ||
                            response.code() == 401) {
                        // A 401 means the session is no longer accepted, so the session-expired
                        // alert appears; the other listed codes show a message chosen by code.
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(mContext);
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code())
                                    , mContext);
                        }
                    } else {
                        // Any other non-success code is expected to carry a JSON error body, whose
                        // message is shown as a toast.
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject),
                                mContext);

                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON lands here; hiding the dialog again is
                    // harmless since it was already hidden at the top.
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure closes the dialog and shows the general failure message.
                Constants.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mContext);
            }
        });

    }

    /**
     * Opens the dialer prefilled with the number; ACTION_DIAL does not place the call itself.
     */
    public void openCallingPage(String phonenumber) {
        Intent i;
        try {
            i = new Intent(Intent.ACTION_DIAL);
            // A leading plus is always added after trimming, so " 12345 " becomes "tel:+12345".
            i.setData(Uri.parse("tel:" + "+" + phonenumber.trim()));
            startActivity(i);
        } catch (Exception e) {
            Log.e("RaldaTix", "Exception: " + e.getMessage());
        }
    }
}
