/*
 * Shows the signed-in user's profile inside MenuBailBondScreen, filling it from a server call
 * rather than from stored values. onCreateView inflates the layout, binds the views and click
 * handlers, then, when a network is present, calls getUserInformationApi, which sends the stored
 * access token through Retrofit and hands a successful JSON body to parseData. parseData copies
 * each profile field into the host activity's appPreference store, writes them into the text views
 * and loads the picture with Glide. The edit button opens the edit screen for a result, and a
 * result code of 202 on return repeats the same fetch.
 */
package com.raldatix.bailbondsman.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raldatix.R;
import com.raldatix.bailbondsman.activity.EditProfileBailBondActivity;
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.comman.activity.ChangePasswordActivity;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileHomeBailBondFragment extends Fragment implements View.OnClickListener{
    /**
     * Root of the inflated layout; initView finds every child view through it, so it must be
     * assigned before initView runs.
     */
    private View parentView;
    private  RelativeLayout editRelativeLayout,continueRelativeLayout;
    private CircleImageView circleImageView;
    /**
     * Nothing in this file shows the bar; it is only hidden, once the picture load ends either way
     * or when there is no picture URL.
     */
    private ProgressBar progressBar;
    private TextView txtname,txtehtencity,txtgender,txtbusinessName,txtcity,txtstate,
            txtzip,txtphone,txtemail,txtabout,txttittle;

    /**
     * Host activity, set in onCreateView; its appPreference supplies the access token and receives
     * the parsed profile fields.
     */
    MenuBailBondScreen act;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.lawyer_home_fragment, container, false);
        // The cast requires this fragment to be hosted by MenuBailBondScreen; any other activity
        // throws ClassCastException here.
        act = (MenuBailBondScreen) getActivity();
        // initView must run before setClicks, because setClicks uses the layout fields that
        // initView assigns.
        initView();
        setClicks();

        if (AppUtils.isNetworkConnected()) {

            getUserInformationApi();

        } else {
            // The snackbar is anchored to the first child of the activity's content frame, not to
            // this fragment's own view.
            ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0));
            Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }


        return parentView;
    }


    /**
     * Binds the layout views to fields; each later method that writes text or sets listeners
     * depends on these lookups.
     */
    private void initView() {

        continueRelativeLayout = (RelativeLayout)parentView.findViewById(R.id.continueRelativeLayout);
        editRelativeLayout = (RelativeLayout)parentView.findViewById(R.id.editRelativeLayout);
        circleImageView = (CircleImageView)parentView.findViewById(R.id.userImageView);
        progressBar =  (ProgressBar)parentView.findViewById(R.id.progress_bar);
        txtname = (TextView)parentView.findViewById(R.id.name);
        txtehtencity = (TextView)parentView.findViewById(R.id.ehtencity);
        txtgender = (TextView)parentView.findViewById(R.id.gender);
        txtbusinessName = (TextView)parentView.findViewById(R.id.business_name);
        txtcity = (TextView)parentView.findViewById(R.id.city);
        txtstate = (TextView)parentView.findViewById(R.id.state);
        txtzip = (TextView)parentView.findViewById(R.id.zip);
        txtphone = (TextView)parentView.findViewById(R.id.phone);
        txtemail = (TextView)parentView.findViewById(R.id.email);
        txtabout = (TextView)parentView.findViewById(R.id.about);
        txttittle = (TextView)parentView.findViewById(R.id.tittle);

    }

    private void setClicks() {
        editRelativeLayout.setOnClickListener(this);
        continueRelativeLayout.setOnClickListener(this);
    }



    /**
     * Fetches the profile for the stored access token asynchronously; results arrive on the
     * Retrofit callback, so the views are filled only after this method has returned.
     */
    public void getUserInformationApi() {
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        // The token is read from the host's preference store on every call, so a token changed
        // elsewhere is picked up on the next refresh.
        Call<ResponseBody> call = api.getuser(act.appPreference.getString("access_token"));
        // The dialog is shown before the call is queued, and both onResponse and onFailure hide it
        // first, so it closes on every outcome.
        Constants.showProgressDialog(getActivity(), "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // Only a successful 200 is parsed as data; a successful non-200 code such as
                    // 201 falls through to the last branch and is read as an error body.
                    if (response.isSuccessful() && response.code() == 200) {

                        String output = ErrorUtils.getResponseBody(response);

                        JSONObject object = new JSONObject(output);
                        // The "success" field is compared as a string, case-insensitively; a value
                        // other than "true" or "false", or a missing field (optString gives ""),
                        // matches neither branch and nothing is shown.
                        if (object.optString("success").equalsIgnoreCase("true")) {

                            parseData(object);


                        } else if (object.optString("success").equalsIgnoreCase("false")) {

                            Constants.showFalseMessage(object, getActivity());

                        }
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {

                        // Of the listed status codes, 401 gets the custom alert with the 401
                        // message, while 400, 403, 404 and 500 get a toast built from the code
                        // alone.
                        if (response.code() == 401) {
                            act.appPreference.showCustomAlert(act, getResources().getString(R.string.http_401_error));
                        } else {

                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
                        }

                    } else {

                        // Any other status code is expected to carry a JSON error body, whose
                        // message is shown as a toast.
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), getActivity());
                    }
                } catch (Exception e) {
                    // Exceptions from parsing the body or from parseData are caught here and only
                    // logged, so the user sees no message in that case.
                    ExceptionHandler.printStackTrace(e);
                }


            }


            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                Constants.hideProgressDialog();
                // Reached when the request did not complete, such as a network error, as opposed
                // to a server error response.
                act.appPreference.showCustomAlert(act, ErrorUtils.getString(R.string.failled));

            }
        });

    }

    /**
     * Reads the "data" object, stores each field in appPreference, shows the text fields, notifies
     * the host through showProfile, and starts the picture load; it expects the "success" check to
     * have passed already.
     */
    public void parseData(JSONObject obj){

        Log.e("RaldaTix", "onResponse");
        // optJSONObject gives null when "data" is absent or not an object, and the next optString
        // call would then throw.
        JSONObject jsonObject = obj.optJSONObject("data");


        String id = jsonObject.optString("id");
        String type = jsonObject.optString("type");
        String user_type = jsonObject.optString("user_type");
        String profile_picture = jsonObject.optString("profile_picture");
        String first_name = jsonObject.optString("first_name");
        String last_name = jsonObject.optString("last_name");
        String ethnicity = jsonObject.optString("ethnicity");
        String gender = jsonObject.optString("gender");
        String business_name = jsonObject.optString("business_name");
        // Preference key "city" holds the display name from "cityName", while the JSON field
        // "city" is the id stored under "city_id"; "state" follows the same split.
        String city = jsonObject.optString("cityName");
        String state = jsonObject.optString("stateName");
        String city_id = jsonObject.optString("city");
        String state_id = jsonObject.optString("state");

        String zipcode = jsonObject.optString("zipcode");
        String phone = jsonObject.optString("phone");
        String email = jsonObject.optString("email");
        String about = jsonObject.optString("about");
        String status = jsonObject.optString("status");
        String otp_Code = jsonObject.optString("otp_Code");
        String title = jsonObject.optString("title");
        String profile_status = jsonObject.optString("profile_status");

        // Each field is stored, even when the server omitted it, in which case optString has
        // yielded "" and that value overwrites any earlier one.
        act.appPreference.setString("id", id);
        act.appPreference.setString("profile_status", profile_status);
        act.appPreference.setString("type", type);
        act.appPreference.setString("city_id", city_id);
        act.appPreference.setString("state_id", state_id);
        act.appPreference.setString("user_type", user_type);
        act.appPreference.setString("profile_picture", profile_picture);
        act.appPreference.setString("first_name", first_name);
        act.appPreference.setString("last_name", last_name);
        act.appPreference.setString("ethnicity", ethnicity);
        act.appPreference.setString("gender", gender);
        act.appPreference.setString("business_name", business_name);
        act.appPreference.setString("city", city);
        act.appPreference.setString("state", state);
        act.appPreference.setString("zipcode", zipcode);
        act.appPreference.setString("phone", phone);
        act.appPreference.setString("email", email);
        act.appPreference.setString("about", about);
        act.appPreference.setString("status", status);
        act.appPreference.setString("otp_Code", otp_Code);
        act.appPreference.setString("title", title);

        // setData
        txtname.setText(Constants.ifNullReplace(first_name) + " "+ Constants.ifNullReplace(last_name));
        txtehtencity.setText(Constants.ifNullReplace(ethnicity));
        txtgender.setText(Constants.ifNullReplace(gender));
        txtbusinessName.setText(Constants.ifNullReplace(business_name));
        txtcity.setText(Constants.ifNullReplace(city));
        txtstate.setText(Constants.ifNullReplace(state));
        txtzip.setText(Constants.ifNullReplace(zipcode));
        txtphone.setText(Constants.ifNullReplace(phone));
        txtemail.setText(Constants.ifNullReplace(email));
        txtabout.setText(Constants.ifNullReplace(about));
        txttittle.setText(Constants.ifNullReplace(title));

        // Called only after every text view has been filled from this response.
        act.showProfile();

        // With no picture URL the progress bar is hidden.
        if (!Constants.isStringNullOrBlank(profile_picture)) {
            // A half-size thumbnail request runs alongside the full image, the default user image
            // shows until one arrives, and SOURCE keeps the downloaded original in the disk cache.
            Glide.with(getActivity()).load(profile_picture).thumbnail(0.5f).placeholder(R.mipmap.defult_user).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide show its usual failure result.
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false here lets Glide place the loaded drawable into
                            // circleImageView as usual.
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(circleImageView);

        } else {
            progressBar.setVisibility(View.GONE);
        }




    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any returning activity that
        // sets 202 triggers a fresh fetch.
        if (resultCode == 202){

            if (AppUtils.isNetworkConnected()) {
                getUserInformationApi();

            } else {
                ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0));
                Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
            }
        }
    }
    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            // Opens the edit screen with request code 203, tagging the launch with "PROFILE" under
            // "come_from_edit"; its result is handled in onActivityResult.
            case R.id.editRelativeLayout:

                Intent intent = new Intent(getActivity(), EditProfileBailBondActivity.class);
                intent.putExtra("come_from_edit", "PROFILE");

                startActivityForResult(intent, 203);
                break;

            case R.id.continueRelativeLayout:


                // The password screen is started without a result, so returning from it does not
                // refresh the profile.
                Intent intent1 = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent1);

                break;
        }
    }
}
