/*
 * Shows the signed-in citizen's profile inside a MenuScreen host. When the view is created it
 * fetches the user record from the web service with the stored access token; with no network it
 * shows a Retry snackbar instead. On success, parseData writes each field into act.appPreference,
 * fills the text views and loads the profile picture with Glide, hiding the progress bar when
 * loading ends. The edit row opens EditProfileCitizenActivity and waits for a result; a result
 * code of 202 triggers a second fetch. The change-password row opens ChangePasswordActivity
 * without waiting for a result.
 */
package com.raldatix.citizen.fragment;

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
import com.raldatix.citizen.activity.EditProfileCitizenActivity;
import com.raldatix.citizen.activity.MenuScreen;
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

/**
 * The fragment is its own click listener, so both rows share one onClick that branches on the
 * clicked view's id.
 */
public class CitizenProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast once in onCreateView; it supplies appPreference, showProfile and the
     * content view used for snackbars, so hosting this fragment in any other activity fails at the
     * cast.
     */
    MenuScreen act;
    private View parentView;
    private RelativeLayout editRelativeLayout, changepassRelativeLayout;

    private CircleImageView circleImageView;
    private ProgressBar progressBar;
    private TextView txtcity, txtstate, txtname, txtehtencity, txtbusinessName, txtgender, txtzip, txtphone, txtemail;

    public CitizenProfileFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        parentView = inflater.inflate(R.layout.fragment_citizen_profile, container, false);
        act = (MenuScreen) getActivity();
        // initView must run before setClicks, which uses the layouts it looks up, and both must
        // run before the fetch, whose response writes into these views.
        initView();
        setClicks();
        if (AppUtils.isNetworkConnected()) {
            getUserInformationApi();
        } else {
            // The snackbar is anchored on the first child of the activity's content frame, the
            // root of the inflated activity layout.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
        return parentView;
    }

    private void initView() {
        editRelativeLayout = (RelativeLayout) parentView.findViewById(R.id.editRelativeLayout);
        changepassRelativeLayout = (RelativeLayout) parentView.findViewById(R.id.changepassRelativeLayout);
        circleImageView = (CircleImageView) parentView.findViewById(R.id.userImageView);
        progressBar = (ProgressBar) parentView.findViewById(R.id.progress_bar);
        txtname = (TextView) parentView.findViewById(R.id.name);
        txtehtencity = (TextView) parentView.findViewById(R.id.ehtencity);
        txtgender = (TextView) parentView.findViewById(R.id.gender);
        txtbusinessName = (TextView) parentView.findViewById(R.id.business_name);
        txtcity = (TextView) parentView.findViewById(R.id.city);
        txtstate = (TextView) parentView.findViewById(R.id.state);
        txtzip = (TextView) parentView.findViewById(R.id.zip);
        txtphone = (TextView) parentView.findViewById(R.id.phone);
        txtemail = (TextView) parentView.findViewById(R.id.email);
    }

    private void setClicks() {
         editRelativeLayout.setOnClickListener(this);
        changepassRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two rows registered in setClicks reach here; any other id does nothing.
        int i = v.getId();
         if (i == R.id.editRelativeLayout) {
            Intent intent = new Intent(getActivity(), EditProfileCitizenActivity.class);
            intent.putExtra("come_from_edit", "PROFILE");
            // Request code 203 is sent, but onActivityResult only tests the result code.
            startActivityForResult(intent, 203);
        } else if (i == R.id.changepassRelativeLayout) {
            Intent intent1 = new Intent(getActivity(), ChangePasswordActivity.class);
            startActivity(intent1);
        }
    }

    public void getUserInformationApi() {
        Api apiService = ApiFactory.getClient(getActivity()).create(Api.class);
        // The token read from preferences under "access_token" is passed to getuser.
        Call<ResponseBody> call = apiService.getuser(act.appPreference.getString("access_token"));
        // Only the header names are logged, not their values.
        Log.e("RaldaTix", "HEADERS : " + call.request().headers().names());
        // The dialog is shown before enqueue, and both onResponse and onFailure hide it first, so
        // it is closed on every outcome.
        Constants.showProgressDialog(getActivity(), "Loading..");
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
                         @Override
                         public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                             Constants.hideProgressDialog();
                             try {

                                 // isSuccessful covers every 2xx code, but this branch also
                                 // demands exactly 200; a 201, for example, falls through to the
                                 // final else and its body is read as an error object.
                                 if (response.isSuccessful() && response.code() == 200) {
                                     String output= ErrorUtils.getResponseBody(response);
                                     JSONObject jsonObjectResponse = new JSONObject(output);
                                     // "success" is compared as text ignoring case, so JSON true
                                     // and "TRUE" both match; a missing key gives "", which
                                     // matches neither branch and shows nothing.
                                     if (jsonObjectResponse.optString("success").equalsIgnoreCase("true")) {
                                         parseData(jsonObjectResponse);

                                     } else if (jsonObjectResponse.optString("success").equalsIgnoreCase("false")) {
                                         Constants.showFalseMessage(jsonObjectResponse, getActivity());
                                     }

                                 } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {

                                     // A 401 uses the preference helper's custom alert; 400, 403,
                                     // 404 and 500 get a toast whose text ErrorUtils maps from the
                                     // code.
                                     if (response.code() == 401) {
                                         act.appPreference.showCustomAlert(act, getResources().getString(R.string.http_401_error));
                                     } else {
                                         Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
                                     }
                                 } else {
                                     // Any other status, such as 422, has its body parsed as JSON
                                     // so ErrorUtils can pull out a message; a body that is not
                                     // JSON throws and ends in the catch below.
                                     String responseStr=ErrorUtils.getResponseBody(response);
                                     JSONObject jsonObjectResponse = new JSONObject(responseStr);
                                     Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObjectResponse), getActivity());
                                 }
                             } catch (Exception e) {
                                 // All parse failures end here with the general failure message.
                                 ExceptionHandler.printStackTrace(e);
                                 Constants.showToastAlert(ErrorUtils.getString(R.string.failled), act);

                             }
                         }

                         @Override
                         public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                             Constants.hideProgressDialog();
                             // Reached when no HTTP response arrives at all, for example on a
                             // connection or timeout error.
                             act.appPreference.showCustomAlert(act, ErrorUtils.getString(R.string.failled));
                         }
                     }

        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity returning 202 causes a refetch, whatever request code it was started
        // with.
        if (resultCode == 202) {
            if (AppUtils.isNetworkConnected()) {
                getUserInformationApi();
            } else {
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
                Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
            }
        }
    }

    /**
     * Expects a "data" object; if it is absent, optJSONObject gives null and the first read below
     * throws, which the catch in onResponse turns into the failure message.
     */
    public void parseData(JSONObject jsonObjectResponse) {

        Log.e("RaldaTix", "onResponse");
        JSONObject data = jsonObjectResponse.optJSONObject("data");
        // optString returns an empty string for a missing key, so each local is non-null.
        String id = data.optString("id");
        String type = data.optString("type");
        String userType = data.optString("user_type");
        String profilePicture = data.optString("profile_picture");
        String firstName = data.optString("first_name");
        String lastName = data.optString("last_name");
        String ethnicity = data.optString("ethnicityName");

        String ethnicityId = data.optString("ethnicity");
        String otherEthnicity = data.optString("other_ethnicity");
        String gender = data.optString("gender");
        String businessName = data.optString("business_name");
        String city = data.optString("cityName");
        String state = data.optString("stateName");
        String cityID = data.optString("city");
        String stateID = data.optString("state");
        String zipcode = data.optString("zipcode");
        String phone = data.optString("phone");
        String email = data.optString("email");
        String about = data.optString("about");
        String tittle = data.optString("title");
        String status = data.optString("status");
        String profileStatus = data.optString("profile_status");
        String otpCode = data.optString("otp_Code");

        // Caches the record under preference keys that mostly match the JSON keys; city and state
        // store the display names, while their ids go to city_id and state_id, and the ethnicity
        // id goes to ethnicity_id.
        act.appPreference.setString("id", id);
        act.appPreference.setString("profile_status", profileStatus);
        act.appPreference.setString("type", type);
        act.appPreference.setString("user_type", userType);
        act.appPreference.setString("profile_picture", profilePicture);
        act.appPreference.setString("first_name", firstName);
        act.appPreference.setString("last_name", lastName);
        // When ethnicityName is "Other" in any case, the free-text other_ethnicity is stored
        // instead; for example "other" with other_ethnicity "Basque" stores "Basque".
        if (ethnicity.equalsIgnoreCase("Other")) {
            act.appPreference.setString("ethnicity", otherEthnicity);
        } else {
            act.appPreference.setString("ethnicity", ethnicity);
        }
        act.appPreference.setString("gender", gender);
        act.appPreference.setString("business_name", businessName);
        act.appPreference.setString("city", city);
        act.appPreference.setString("state", state);
        act.appPreference.setString("city_id", cityID);
        act.appPreference.setString("state_id", stateID);
        act.appPreference.setString("zipcode", zipcode);
        act.appPreference.setString("phone", phone);
        act.appPreference.setString("email", email);
        act.appPreference.setString("about", about);
        act.appPreference.setString("title", tittle);
        act.appPreference.setString("status", status);
        act.appPreference.setString("otp_Code", otpCode);
        // The id is saved whichever ethnicity text was chosen above.
        act.appPreference.setString("ethnicity_id", ethnicityId);

        // The two parts are joined by one space even when one of them is empty.
        txtname.setText(Constants.ifNullReplace(firstName) + " " + Constants.ifNullReplace(lastName));
        // Uses the same "Other" test as the stored value, so screen and preferences agree.
        if (ethnicity.equalsIgnoreCase("Other")) {
            txtehtencity.setText(Constants.ifNullReplace(otherEthnicity));
        } else {
            txtehtencity.setText(Constants.ifNullReplace(ethnicity));
        }

        txtgender.setText(Constants.ifNullReplace(gender));
        txtbusinessName.setText(Constants.ifNullReplace(businessName));
        txtcity.setText(Constants.ifNullReplace(city));
        txtstate.setText(Constants.ifNullReplace(state));
        txtzip.setText(Constants.ifNullReplace(zipcode));
        txtphone.setText(Constants.ifNullReplace(phone));
        txtemail.setText(Constants.ifNullReplace(email));

        // Runs after every preference write above, so the host reads the new values.
        act.showProfile();

        // With a blank picture URL no request is made and the progress bar is hidden.
        if (!Constants.isStringNullOrBlank(profilePicture)) {
            // thumbnail(0.5f) first shows a half-size version, the placeholder covers the wait,
            // dontAnimate skips the cross-fade, and DiskCacheStrategy.SOURCE keeps the downloaded
            // original on disk.
            Glide.with(getActivity()).load(profilePicture)
                    .thumbnail(0.5f)
                    .placeholder(R.mipmap.defult_user)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide apply its normal failure handling.
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The bar is hidden once the image is ready; returning false lets
                            // Glide put the drawable into circleImageView itself.
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })

                    .into(circleImageView);
        } else {
            // The placeholder image from the layout stays in place because no load is started.
            progressBar.setVisibility(View.GONE);
        }

    }
}
