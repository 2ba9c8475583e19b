/*
 * Shows the address from the intent and takes the code typed in verificationEditText, or sends a
 * new code on request. Submit goes through setData, which rejects an empty code and checks the
 * connection before verifyAPI posts the address and code. Resend checks the connection and calls
 * resendAPI. Both calls show a progress dialog, hide it in each callback, read a JSON envelope
 * whose "success" field picks the outcome, and pass replies other than 200 to showErrorCode.
 * emailStr, set once in onCreate, is shared by both calls.
 */
package com.raldatix.comman.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatix.R;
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
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Verifies the e-mail address given in the "email" extra with the one-time code sent to it, and
 * sends a new code on request. Success opens SuccessActivity with the whole answer as "ITEM_EXTRA".
 */
public class EmailVerificationActivity extends BaseActivity implements View.OnClickListener {
    CollapsingToolbarLayout collapsingToolbarLayout;
    Toolbar mToolbar;
    /**
     * Bound to this activity when the instance is built, and used as the Context for the API
     * client, dialogs and toasts.
     */
    private Context mContext = this;
    private TextView emailTextView, resendTextView;
    private EditText verificationEditText;
    private RelativeLayout submitRelativeLayout;
    /**
     * onCreate overwrites this default with getStringExtra, which is null when the intent has no
     * "email" extra.
     */
    private String emailStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        // Read before intView, because intView puts this address on screen.
        emailStr = getIntent().getStringExtra("email");
        setToolBar();
        intView();
        // Must follow intView, which looks up the views that this method registers listeners on.
        setClicks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow just closes this screen and returns to the activity below it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void intView() {
        emailTextView = (TextView) findViewById(R.id.emailTextView);
        verificationEditText = (EditText) findViewById(R.id.verificationEditText);
        submitRelativeLayout = (RelativeLayout) findViewById(R.id.submitRelativeLayout);
        resendTextView = (TextView) findViewById(R.id.resendTextView);

        emailTextView.setText(emailStr);
    }

    private void setClicks() {
        submitRelativeLayout.setOnClickListener(this);
        resendTextView.setOnClickListener(this);
    }

    private void setData() {
        // Trimmed, so a code of only spaces, such as "   ", becomes empty and triggers the toast
        // instead of a request.
        String codeStr = verificationEditText.getText().toString().trim();
        if (codeStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.enter_your_verification), mContext);
        } else if (Constants.isInternetOn(mContext)) {
            verifyAPI(codeStr);
        } else {
            // The snackbar is anchored to the activity's root layout, the first child of
            // android.R.id.content.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
    }

    public void verifyAPI(String code) {
        Api api = ApiFactory.getClient(mContext).create(Api.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("email", emailStr);
        // The request body is these two fields: the address shown on screen and the trimmed code.
        map.put("otp", code);

        Call<ResponseBody> call = api.verifyAccount(map);
        // Only the map's keys and the URL are logged, not the address or the code.
        Log.e("RaldaTix", "API VERIFY ACCOUNT------------------->>>>>:" + map.keySet() + " " + call.request().url());
        Constants.showProgressDialog(mContext, "Loading");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful() && response.code() == 200) {
                        // Kept as text so the same body is both parsed here and passed whole to
                        // SuccessActivity.
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Intent intent = new Intent(mContext, SuccessActivity.class);
                            intent.putExtra("ITEM_EXTRA", output);
                            startActivity(intent);
                            // finish removes this screen from the back stack, so going back from
                            // SuccessActivity does not return to code entry.
                            finish();
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, mContext);
                        }
                    } else {
                        showErrorCode(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure only hides the dialog without a message, and the user can tap
                // submit or resend again.
                Constants.hideProgressDialog();
            }
        });
    }

    public void resendAPI() {
        Api api = ApiFactory.getClient(mContext).create(Api.class);
        // Resend sends only the address; the typed code is left in the field.
        Call<ResponseBody> call = api.resendOtp(emailStr);
        Log.e("RaldaTix", "API RESEND OTP------------------->>>>>:" + call.request().url());
        Constants.showProgressDialog(mContext, "Loading");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful() && response.code() == 200) {
                        JSONObject object = new JSONObject(ErrorUtils.getResponseBody(response));
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            // On success the server's own "message" text is shown as the toast.
                            Constants.showToastAlert(object.optString("message"), mContext);
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, mContext);
                        }
                    } else {
                        showErrorCode(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();
            }
        });
    }

    /*401 session expired, 400/403/404/500 message by code, else the error body*/
    private void showErrorCode(Response<ResponseBody> response) throws JSONException {
        // A 502, for example, is none of the listed codes, so its body is parsed as JSON, and a
        // parse failure throws to the caller's catch.
        if (response.code() == 401) {
            Constants.showSessionExpireAlert(mContext);
        } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);
        } else {
            JSONObject jsonObject = new JSONObject(ErrorUtils.getResponseBody(response));
            Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mContext);
        }
    }

    private void setToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.backward_arrow);
        }
        // The title is set on the CollapsingToolbarLayout, which draws it over the Toolbar.
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.email_verification));
        int pxl = Constants.getPixelValue(mContext, 0);
        mToolbar.setTitleMargin(pxl, pxl, pxl, pxl);
        Constants.setToolBarActivity(collapsingToolbarLayout, mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitRelativeLayout:
                setData();
                break;
            case R.id.resendTextView:
                // Resend has no input to check, so it needs only the connection test before
                // calling the server.
                if (Constants.isInternetOn(mContext)) {
                    resendAPI();
                } else {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
                }
                break;
        }
    }
}
