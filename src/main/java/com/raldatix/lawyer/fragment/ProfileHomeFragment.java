/*
 * Shows the signed-in lawyer's profile. When the view is created it fetches the user record from
 * the get-user endpoint using the stored access token. It then copies every field into the host
 * activity's preferences, fills the text views and loads the picture with Glide. The fragment
 * relies on its host being MenuLawyerScreen, whose appPreference supplies the token and stores the
 * values. The edit button opens the edit screen for a result, and a returned result code of 202
 * triggers a fresh fetch; the other button opens the password-change screen.
 */
package com.raldatix.lawyer.fragment;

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
import com.raldatix.comman.activity.ChangePasswordActivity;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.lawyer.activity.EditProfileLawyerActivity;
import com.raldatix.lawyer.activity.MenuLawyerScreen;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both buttons share this fragment as their listener, so every click goes through onClick and is
 * routed by view id.
 */
public class ProfileHomeFragment extends Fragment implements View.OnClickListener {

    private View parentView;
    private TextView txtname;
    private TextView txtehtencity;
    private TextView txtgender;
    private TextView txtbusinessName;
    private TextView txtcity;
    private TextView txtstate;
    private TextView txtzip;
    private TextView txtphone;
    private TextView txtemail;
    private TextView txtabout;
    private TextView txttittle;
    private CircleImageView circleImageView;
    private RelativeLayout continueRelativeLayout, editRelativeLayout;
    private ProgressBar progressBar;
    /**
     * Set by casting the host in onCreateView; the API callbacks and parseData read appPreference
     * through it, so a host of any other class fails at that cast.
     */
    MenuLawyerScreen act;

    /**
     * Empty until the first successful fetch, then replaced by the picture URL on each later
     * parse.
     */
    private String profilePicture = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        parentView = inflater.inflate(R.layout.lawyer_home_fragment, container,
                false);
        // Must be assigned before the fetch below, since getUserInformationApi reads the token
        // through act.appPreference.
        act = (MenuLawyerScreen) getActivity();
        // The views must be looked up before setClicks, which dereferences the two layouts.
        initView();
        setClicks();

        if (AppUtils.isNetworkConnected()) {

            getUserInformationApi();
        } else {
            // The snackbar is anchored on the first child of the activity's content frame, not on
            // this fragment's view.
            ViewGroup vg = (ViewGroup) ((ViewGroup) act
                    .findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(getActivity(), vg, getResources()
                    .getString(R.string.no_internet), "Retry");
        }

        return parentView;
    }

    private void initView() {
        continueRelativeLayout = (RelativeLayout) parentView.findViewById(R.id.continueRelativeLayout);
        editRelativeLayout = (RelativeLayout) parentView.findViewById(R.id.editRelativeLayout);
        circleImageView = (CircleImageView) parentView.findViewById(R.id.userImageView);
        progressBar = (ProgressBar)parentView.findViewById(R.id.progress_bar);

        txtname = (TextView) parentView.findViewById(R.id.name);
        txtehtencity = (TextView) parentView.findViewById(R.id.ehtencity);
        txtgender = (TextView) parentView.findViewById(R.id.gender);
        txtbusinessName = (TextView) parentView.findViewById(R.id.business_name);
        txtcity = (TextView) parentView.findViewById(R.id.city);
        txtstate = (TextView) parentView.findViewById(R.id.state);
        txtzip = (TextView) parentView.findViewById(R.id.zip);
        txtphone = (TextView) parentView.findViewById(R.id.phone);
        txtemail = (TextView) parentView.findViewById(R.id.email);
        txtabout = (TextView) parentView.findViewById(R.id.about);
        txttittle = (TextView) parentView.findViewById(R.id.tittle);
    }

    private void setClicks() {
        editRelativeLayout.setOnClickListener(this);
        continueRelativeLayout.setOnClickListener(this);
    }


    /**
     * Builds the get-user call with the saved token and runs it asynchronously; the callbacks run
     * after the response arrives, so parseData fills the views some time after onCreateView has
     * returned.
     */
    public void getUserInformationApi() {
        Api mApi = ApiFactory.getClient(getActivity()).create(Api.class);
        Call<ResponseBody> call = mApi.getuser(act.appPreference.getString("access_token"));

        // Only header names are logged so the access token stays out of the log
        Log.e("RaldaTix", "HEADERS : " + call.request().headers().names());
        // The dialog is shown before enqueue, and both onResponse and onFailure hide it first, so
        // it closes on every outcome.
        Constants.showProgressDialog(getActivity(), "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // Only a 200 reaches parsing; another 2xx such as 204 fails this test and
                    // falls to the next branch because it is not in that list of codes.
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObjectMain = new JSONObject(output);

                        // The flag is compared as a string, ignoring case, so both a JSON true and
                        // "TRUE" match; a missing or other value shows nothing.
                        if (jsonObjectMain.optString("success").equalsIgnoreCase("true")) {
                            parseData(jsonObjectMain);
                        } else if (jsonObjectMain.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(jsonObjectMain, getActivity());
                        }
                    } else if (response.code() != 400 && response.code() != 500 && response.code() != 403 && response.code() != 404 && response.code() != 401) {
                        String responseBody = ErrorUtils.getResponseBody(response);
                        JSONObject mainObjError = new JSONObject(responseBody);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(mainObjError), getActivity());
                    } else if (response.code() == 401) {
                        act.appPreference.showCustomAlert(act, getResources().getString(R.string.http_401_error));
                    } else {
                        // The remaining codes 400, 403, 404 and 500 get a generic message chosen
                        // by code, without reading the body.
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
                    }

                } catch (Exception e) {
                    // A body that is not valid JSON ends up here; it is only logged, and the
                    // screen keeps whatever it showed before.
                    ExceptionHandler.printStackTrace(e);
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();

                // Reached when no HTTP response was received at all, for example on a network
                // error.
                act.appPreference.showCustomAlert(act, ErrorUtils.getString(R.string.failled));
            }
        });
    }

    /**
     * Expects the record under "data"; optString returns "" for any key that is absent, so missing
     * fields are stored and shown as empty strings.
     */
    public void parseData(JSONObject jsonObjectMain) {
        Log.e("RaldaTix", "onResponse");
        JSONObject jsonObjectData = jsonObjectMain.optJSONObject("data");

        String id = jsonObjectData.optString("id");
        String type = jsonObjectData.optString("type");
        String user_type = jsonObjectData.optString("user_type");
        profilePicture = jsonObjectData.optString("profile_picture");
        String first_name = jsonObjectData.optString("first_name");
        String last_name = jsonObjectData.optString("last_name");
        String ethnicity = jsonObjectData.optString("ethnicity");
        String gender = jsonObjectData.optString("gender");
        String business_name = jsonObjectData.optString("business_name");
        // The display names come from cityName and stateName, while the raw city and state values
        // below are stored separately as city_id and state_id.
        String city = jsonObjectData.optString("cityName");
        String state = jsonObjectData.optString("stateName");
        String cityId = jsonObjectData.optString("city");
        String stateId = jsonObjectData.optString("state");
        String zipcode = jsonObjectData.optString("zipcode");
        String phone = jsonObjectData.optString("phone");
        String email = jsonObjectData.optString("email");
        String about = jsonObjectData.optString("about");
        String status = jsonObjectData.optString("status");
        String otp_Code = jsonObjectData.optString("otp_Code");
        String title = jsonObjectData.optString("title");
        String profile_status = jsonObjectData.optString("profile_status");

        // Preferences are written before the views are filled, so the cached copy is already
        // updated by the time the profile is shown.
        act.appPreference.setString("id", id);
        act.appPreference.setString("profile_status", profile_status);
        act.appPreference.setString("type", type);
        act.appPreference.setString("city_id", cityId);
        act.appPreference.setString("state_id", stateId);
        act.appPreference.setString("user_type", user_type);
        act.appPreference.setString("profile_picture", profilePicture);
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

        // First and last name are joined with a single space into one field.
        txtname.setText(Constants.ifNullReplace(first_name) + " " + Constants.ifNullReplace(last_name));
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

        act.showProfile();

        // With a blank picture URL no request is made, and progressBar is hidden.
        if (!Constants.isStringNullOrBlank(profilePicture)) {
            Glide.with(getActivity()).load(profilePicture).thumbnail(0.5f)
                    .placeholder(R.mipmap.defult_user)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Glide 3 listener; each callback hides the spinner, so it disappears
                        // whether the load succeeds or fails.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide apply its default failure handling.
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            progressBar.setVisibility(View.GONE);
                            // Returning false leaves the target to display the loaded image as
                            // usual.
                            return false;
                        }
                    })
                    .into(circleImageView);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any child screen returning 202
        // causes a refetch.
        if (resultCode == 202) {
            if (AppUtils.isNetworkConnected()) {
                getUserInformationApi();
            } else {
                ViewGroup vg = (ViewGroup) ((ViewGroup) act
                        .findViewById(android.R.id.content)).getChildAt(0);
                Constants.showSnackbar(getActivity(), vg, getResources()
                        .getString(R.string.no_internet), "Retry");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editRelativeLayout:
                Intent intent = new Intent(getActivity(), EditProfileLawyerActivity.class);
                intent.putExtra("come_from_edit", "PROFILE");
                // Started for a result with request code 203; the reply is handled in
                // onActivityResult above.
                startActivityForResult(intent, 203);
                break;
            case R.id.continueRelativeLayout:
                Intent intent1 = new Intent(getActivity(), ChangePasswordActivity.class);
                // Started without expecting a result, so changing the password never triggers a
                // profile reload.
                startActivity(intent1);

                break;
        }
    }


}
