/*
 * Runs the sign-up screen: it reads the registration form, checks it field by field, and posts it
 * to the server as a multipart request, opening email verification when the server accepts it.
 * onCreate loads the layout, then intView binds the views and installs the segment listener, and
 * setClicks routes both clickable views to onClick. The segment listener sets userTypeStr and
 * shows or hides the title and about inputs. A register tap runs setData, which fills the string
 * fields that the validator and signUpApi then read, so signUpApi depends on setData having run
 * first.
 */
package com.raldatix.comman.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.raldatix.R;
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick method serves every clickable view and dispatches on the view id.
 */
public class RegisterAsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used for toasts, intents, the progress dialog and the API
     * client.
     */
    private Context mcontext;
    private EditText firstNameEditText, lastNameEditText, mobileEditText, emailEditText, passwordEditText, confirmPasswordEditTextView, tittleEditText, aboutEditText;
    /**
     * The strings start empty and are overwritten on every register tap; userTypeStr defaults to
     * "citizen", matching segment 0, so a user who never touches the segments registers as a
     * citizen with title and about hidden.
     */
    private String firstNameStr = "", lastNameStr = "", emailIdStr = "", mobileStr = "", passStr = "", aboutStr = "", tittleStr = "", confirmPassStr = "", userTypeStr = "citizen";
    private TextView loginTextview, tittleHeaderTextView, aboutHeaderTextView;
    private RelativeLayout registerButton, tittleRelativeLayout, aboutRelativeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before intView, because findViewById returns views only from the
        // content already set.
        setContentView(R.layout.activity_register_as);
        mcontext = this;
        intView();
        setClicks();

    }

    /**
     * Binds every form view, then installs the segment listener that keeps userTypeStr and the
     * visibility of the title and about inputs in step.
     */
    private void intView() {
        SegmentedButtonGroup segmentedButtonGroup = (SegmentedButtonGroup) findViewById(R.id.segmentedButtonGroup);
        aboutEditText = (EditText) findViewById(R.id.aboutEditText);
        tittleEditText = (EditText) findViewById(R.id.tittleEditText);
        tittleHeaderTextView = (TextView) findViewById(R.id.tittleHeaderTextView);
        aboutHeaderTextView = (TextView) findViewById(R.id.aboutHeaderTextView);
        tittleRelativeLayout = (RelativeLayout) findViewById(R.id.tittleRelativeLayout);
        aboutRelativeLayout = (RelativeLayout) findViewById(R.id.aboutRelativeLayout);
        firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
        mobileEditText = (EditText) findViewById(R.id.mobileEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        confirmPasswordEditTextView = (EditText) findViewById(R.id.confirmPasswordEditTextView);
        registerButton = (RelativeLayout) findViewById(R.id.register_button);
        loginTextview = (TextView) findViewById(R.id.login_textView);

        // Title and about fields are only shown for lawyers and bail bondsmen
        segmentedButtonGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                // Any position other than 0 or 1 falls to the last branch, so a third segment maps
                // to "bail bondsman"; hiding the inputs does not clear them.
                if (position == 0) {
                    userTypeStr = "citizen";
                    tittleHeaderTextView.setVisibility(View.GONE);
                    aboutHeaderTextView.setVisibility(View.GONE);
                    tittleRelativeLayout.setVisibility(View.GONE);
                    aboutRelativeLayout.setVisibility(View.GONE);
                } else if (position == 1) {
                    userTypeStr = "lawyer";
                    tittleHeaderTextView.setVisibility(View.VISIBLE);
                    aboutHeaderTextView.setVisibility(View.VISIBLE);
                    tittleRelativeLayout.setVisibility(View.VISIBLE);
                    aboutRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    userTypeStr = "bail bondsman";
                    tittleHeaderTextView.setVisibility(View.VISIBLE);
                    aboutHeaderTextView.setVisibility(View.VISIBLE);
                    tittleRelativeLayout.setVisibility(View.VISIBLE);
                    aboutRelativeLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Trimming means a field holding only spaces counts as empty; the title and about inputs are
     * read even when hidden, so text typed before switching to citizen is still kept and sent.
     */
    private void setData() {
        firstNameStr = firstNameEditText.getText().toString().trim();
        lastNameStr = lastNameEditText.getText().toString().trim();
        mobileStr = mobileEditText.getText().toString().trim();
        emailIdStr = emailEditText.getText().toString().trim();
        passStr = passwordEditText.getText().toString().trim();
        confirmPassStr = confirmPasswordEditTextView.getText().toString().trim();
        aboutStr = aboutEditText.getText().toString().trim();
        tittleStr = tittleEditText.getText().toString().trim();

        // Lawyer and bail bondsman both go through validationForLawyer; every other value,
        // including the default, uses the citizen checks.
        if (userTypeStr.equalsIgnoreCase("lawyer")) {
            validationForLawyer();
        } else if (userTypeStr.equalsIgnoreCase("bail bondsman")) {
            validationForLawyer();
        } else {
            validationForCitizen();
        }
    }

    /**
     * Checks run in a fixed order and only the first failure shows a toast, so one tap reports one
     * problem; for example, empty first and last names report only the first name.
     */
    public void validationForCitizen() {
        if (firstNameStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_first_name), mcontext);
        } else if (lastNameStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_last_name), mcontext);
        } else if (mobileStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.Please_enter_mobile_number), mcontext);
        } else if (mobileStr.length() < 10) {
            Constants.showToastAlert(getResources().getString(R.string.Please_enter_valid_number), mcontext);
        } else if (emailIdStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_email_address), mcontext);
        } else if (!Constants.isValidEmail(emailIdStr)) {
            Constants.showToastAlert(getResources().getString(R.string.enter_valid_email_id), mcontext);
        } else if (passStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_password), mcontext);
        } else if (passStr.length() < 6) {
            Constants.showToastAlert(getResources().getString(R.string.pass_length), mcontext);
        } else if (confirmPassStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_confirm_password), mcontext);
        } else if (!passStr.equals(confirmPassStr)) {
            Constants.showToastAlert(getResources().getString(R.string.pass_did_not_match), mcontext);
        } else if (Constants.isInternetOn(mcontext)) {
            signUpApi();
        } else {
            // The first child of the window's content frame is the root of this activity's layout,
            // which serves as the snackbar's anchor.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
    }

    /**
     * Uses the same order as the citizen checks, with title and then about required between the
     * email check and the password checks.
     */
    public void validationForLawyer() {
        if (firstNameStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_first_name), mcontext);
        } else if (lastNameStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_last_name), mcontext);
        } else if (mobileStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.Please_enter_mobile_number), mcontext);
        } else if (mobileStr.length() < 10) {
            Constants.showToastAlert(getResources().getString(R.string.Please_enter_valid_number), mcontext);
        } else if (emailIdStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_email_address), mcontext);
        } else if (!Constants.isValidEmail(emailIdStr)) {
            Constants.showToastAlert(getResources().getString(R.string.enter_valid_email_id), mcontext);
        } else if (tittleStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_tittle), mcontext);
        } else if (aboutStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_about), mcontext);
        } else if (passStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_password), mcontext);
        } else if (passStr.length() < 6) {
            Constants.showToastAlert(getResources().getString(R.string.pass_length), mcontext);
        } else if (confirmPassStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_confirm_password), mcontext);
        } else if (!passStr.equals(confirmPassStr)) {
            Constants.showToastAlert(getResources().getString(R.string.pass_did_not_match), mcontext);
        } else if (Constants.isInternetOn(mcontext)) {
            signUpApi();
        } else {
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
    }

    private void setClicks() {
        loginTextview.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    /**
     * Both permission hooks only delegate to BaseActivity and add no behaviour of their own.
     */
    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted() {
        super.invokedWhenNoOrAllreadyPermissionGranted();
    }

    @Override
    public void invokedWhenPermissionGranted() {
        super.invokedWhenPermissionGranted();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishing after starting LoginActivity removes this screen from the back stack, so
            // Back from login does not return here.
            case R.id.login_textView:
                Intent intent = new Intent(mcontext, LoginActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.register_button:
                // setData reads and validates the form, and may start the sign-up request.
                setData();
                break;

            case R.id.imageRelativeLayout:
                checkRequiredPermission(Constants.MEDIA_PERMISSION);
                break;
        }
    }

    /**
     * Each value becomes a separate form-data part under the server's field name; title and about
     * are always included, as empty strings when they were never filled in.
     */
    public void signUpApi() {
        Map<String, RequestBody> map = new HashMap<>();
        RequestBody user_type = RequestBody.create(MediaType.parse("multipart/form-data"), userTypeStr);
        RequestBody firstname = RequestBody.create(MediaType.parse("multipart/form-data"), firstNameStr);
        RequestBody lastname = RequestBody.create(MediaType.parse("multipart/form-data"), lastNameStr);
        RequestBody phone = RequestBody.create(MediaType.parse("multipart/form-data"), mobileStr);
        RequestBody email = RequestBody.create(MediaType.parse("multipart/form-data"), emailIdStr);
        RequestBody password = RequestBody.create(MediaType.parse("multipart/form-data"), passStr);
        RequestBody password_confirmation = RequestBody.create(MediaType.parse("multipart/form-data"), confirmPassStr);
        RequestBody title = RequestBody.create(MediaType.parse("multipart/form-data"), tittleStr);
        RequestBody about = RequestBody.create(MediaType.parse("multipart/form-data"), aboutStr);
        Log.e("RaldaTix", "signUpApi:userTypeStr========= " + userTypeStr);

        Api Service = ApiFactory.getClient(mcontext).create(Api.class);
        map.put("user_type", user_type);
        map.put("firstname", firstname);
        map.put("lastname", lastname);
        map.put("phone", phone);
        map.put("email", email);
        map.put("password", password);
        map.put("password_confirmation", password_confirmation);
        map.put("title", title);
        map.put("about", about);


        // The progress dialog is shown just before enqueueing, and each callback path hides it
        // again.
        Call<ResponseBody> call = Service.signUpAPI(map);
        Log.e("RaldaTix", "API SIGN UP------------------->>>>>:" + map + " " + call.request().url());
        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
        Constants.showProgressDialog(mcontext, "Loading");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // optString returns an empty string when "success" is missing, so a body that
                    // lacks the flag matches neither branch and shows nothing.
                    if (response.isSuccessful()) {


                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);

                        Log.d("tag", object.toString(1));
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "API SIGN UP=============>>>>>" + object.toString());
                            // The verify flag and user type are stored before moving on; the typed
                            // email goes to EmailVerificationActivity as the "email" extra, and
                            // this screen finishes.
                            appPreference.setBoolean("is_verify", true);
                            appPreference.setString("type_login", userTypeStr);
                            Intent intentEmailVer = new Intent(mcontext, EmailVerificationActivity.class);
                            intentEmailVer.putExtra("email", emailIdStr);
                            startActivity(intentEmailVer);
                            finish();
                        } else if (object.optString("success").
                                equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, mcontext);
                        }
                    } else {
                        // 401 shows the session-expired alert, while 400, 403, 404 and 500 show a
                        // message chosen by status code. Any other failing code has its body
                        // parsed as JSON to find the error message.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                            if (response.code() == 401) {
                                Constants.showSessionExpireAlert(mcontext);
                            } else {
                                Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                            }
                        } else {
                            String responseStr = ErrorUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mcontext);

                        }
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON ends here with the general failure message.
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                    Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mcontext);
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // On a network failure the dialog is closed and the general failure message shown.
                Constants.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mcontext);
            }
        });
    }
}
