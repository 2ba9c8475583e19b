/*
 * Shows a citizen's profile from the extras of the starting intent and lets the user call or email
 * that citizen. onCreate reads the extras into fields. setToolBar then builds the collapsing
 * toolbar, and initView fills the text views and loads the photo with Glide. A tap on call or
 * email stores the choice in the type field. When online, RecentlyContactedLawyerAPI then reports
 * the contact to the server. Only a success reply opens the dialer through openCallingPage or an
 * email chooser, and both read the same shared fields.
 */
package com.raldatix.bailbondsman.activity;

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
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*******************************************************************************
 * Description: citizen profile activity>=============
 *
 **********************************************************************************/
public class CitizenProfileActivityBailBond extends BaseActivity {
    Toolbar mToolbar;
    /**
     * Holds the activity itself so the anonymous listener and the Retrofit callbacks can pass a
     * context to the helpers.
     */
    private Context mContext = this;
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * All of these come from intent extras in onCreate, except type, which the click listener sets
     * to "call" or "email" before each request; any extra that is absent stays null.
     */
    private String userId, firstName, lastName, phone, email, city, state, profilePicture, type;

    /*****************************************************************************
     * Description........Called when the activity is first created.===============
     ***********************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citizen_profile);
        // getStringExtra returns null for a missing key, so most values shown below pass through
        // Constants.ifNullReplace or a blank check first.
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
        // The toolbar is set up before initView, and both need the layout inflated by
        // setContentView above.
        setToolBar();
        initView();

    }

    /*****************************************************************************
     * Description........setToolBar===============
     ***********************************************************************************/
    private void setToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // The toolbar has to be installed as the action bar first, otherwise getSupportActionBar
        // would return null and the back arrow would not be set.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.backward_arrow);
        }
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.citizen));
        // Each side's margin comes from Constants.getPixelValue with an input of 0, so the title
        // gets the same value on all four sides.
        int left = Constants.getPixelValue(mContext, 0);
        int top = Constants.getPixelValue(mContext, 0);
        int right = Constants.getPixelValue(mContext, 0);
        int bottom = Constants.getPixelValue(mContext, 0);
        mToolbar.setTitleMargin(left, top, right, bottom);
        Constants.setToolBarActivity(collapsingToolbarLayout, mContext);

    }

    /*****************************************************************************
     * Description........onOptionsItemSelected===============
     ***********************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in setToolBar closes this screen; every other item goes to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*****************************************************************************
     * Description........initView===============
     ***********************************************************************************/
    private void initView() {

        ImageView imageView = (ImageView) findViewById(R.id.userImageView);
        TextView eTemailMe = (TextView) findViewById(R.id.email_me);
        TextView eTcallMe = (TextView) findViewById(R.id.call_me);


        TextView etstate = (TextView) findViewById(R.id.state);
        TextView etcity = (TextView) findViewById(R.id.city);
        TextView etemail = (TextView) findViewById(R.id.email);
        TextView etphone = (TextView) findViewById(R.id.phone);
        TextView etname = (TextView) findViewById(R.id.name);





        // The listener field is set by its initializer when the activity is constructed, so it
        // already exists when onCreate runs initView.
        eTcallMe.setOnClickListener(listener);
        eTemailMe.setOnClickListener(listener);

        etstate.setText(Constants.ifNullReplace(state));
        etcity.setText(Constants.ifNullReplace(city));
        etemail.setText(Constants.ifNullReplace(email));
        etphone.setText(Constants.ifNullReplace(phone));
        // The full name is the two parts joined by one space, each passed through
        // Constants.wordFirstCap.
        etname.setText(Constants.ifNullReplace(Constants.wordFirstCap(firstName)) + " " + Constants.wordFirstCap(lastName));
        // The photo is loaded only when its URL is neither null nor blank; otherwise the image
        // view keeps what the layout gives it.
        if (!Constants.isStringNullOrBlank(profilePicture)) {


            // thumbnail(0.5f) first shows a half-size version, the placeholder fills the view
            // while loading, and SOURCE keeps the original download in the disk cache.
            Glide.with(this).load(profilePicture)
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.defult_user)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false from both callbacks lets Glide carry on with its default
                        // handling, which places the image or the error drawable on the target.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);
        }


    }

    /*****************************************************************************
     * Description........onclick===============
     ***********************************************************************************/
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.call_me:
                    // type is set before the network check, so the request and its later response
                    // both see which action was chosen.
                    type = "call";
                    if (AppUtils.isNetworkConnected()) {
                        RecentlyContactedLawyerAPI();
                    } else {
                        // Offline, the snackbar is anchored to the first child of the window's
                        // content frame and no request is sent.
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) CitizenProfileActivityBailBond.this
                                .findViewById(android.R.id.content)).getChildAt(0);
                        Constants.showSnackbar(mContext, viewGroup, getResources().getString(R.string.no_internet), "Retry");
                    }
                    break;
                case R.id.email_me:
                    type = "email";
                    if (AppUtils.isNetworkConnected()) {
                        RecentlyContactedLawyerAPI();
                    } else {
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) CitizenProfileActivityBailBond.this
                                .findViewById(android.R.id.content)).getChildAt(0);
                        Constants.showSnackbar(mContext, viewGroup, getResources().getString(R.string.no_internet), "Retry");
                    }
                    break;
                case R.id.toolbarbackpress:
                    finish();
                    break;
                default:


            }

        }
    };

    /*****************************************************************************
     * Description........RecentlyContactedLawyerAPI===============
     ***********************************************************************************/
    public void RecentlyContactedLawyerAPI() {

        // Sends the citizen's id and the chosen type with the stored access token; the progress
        // dialog opened below is closed again in every callback path.
        Api api = ApiFactory.getClient(mContext).create(Api.class);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", userId);
        hashMap.put("type", type);


        Call<ResponseBody> call = api.getRecentlyContactedLawyer(appPreference.getString("access_token"),hashMap);
        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
        Constants.showProgressDialog(mContext, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject jObject = new JSONObject(output);
                        Log.d("tag", jObject.toString(1));
                        // success is read as a string, so a missing key gives an empty string,
                        // which matches neither branch and shows nothing.
                        if (jObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API getRecentlyContactedLawyer=" + jObject.toString());
                            // type holds its value at the moment the reply arrives; for "call" the
                            // dialer opens only if a phone number was passed in.
                            if (type.equals("call")) {
                                if (!Constants.isStringNullOrBlank(phone)) {

                                    openCallingPage(phone);
                                }

                            } else {
                                // For any other type, an ACTION_SEND chooser opens with the email
                                // address as the only recipient and no subject or body.
                                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                startActivity(Intent.createChooser(sendIntent, "Send Email"));

                            }


                        } else if (jObject.optString("success").equalsIgnoreCase("false")) {

                            Constants.showFalseMessage(jObject, mContext);
                        }
                    } else if ((response.code() == 400) || (response.code() == 500) || (response.code() == 403) || (response.code() == 404) || (response.code() == 401)) {
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(mContext);
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);
                        }
                    } else {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject error = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(error), mContext);
                    }
                } catch (JSONException e) {
                    Constants.hideProgressDialog();
                    ExceptionHandler.printStackTrace(e);

                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                // On a network failure the dialog is closed and the general failure message
                // shown; nothing is retried.
                Constants.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mContext);
            }
        });
    }


    /*****************************************************************************
     * Description........openCallingPage===============
     ***********************************************************************************/
    public void openCallingPage(String phonenumber) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            Intent k = new Intent(Intent.ACTION_DIAL);
            // A "+" is added after trimming, so " 12345 " becomes tel:+12345, and a number that
            // already starts with + would get a second one.
            k.setData(Uri.parse("tel:" + "+" + phonenumber.trim()));
            startActivity(k);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


}
