/*
 * Takes an email address, checks it, and posts it with a user type to the forgot-password
 * endpoint, then moves to ResetPasswordActivity when the server accepts it. onCreate sets up the
 * toolbar, binds the email field and submit layout, and registers the activity itself as the click
 * listener. A tap runs setData, which stores the trimmed email in emailEditStr before forgotAPI
 * reads it, so forgotAPI depends on setData having run first. The response handler chooses a
 * toast, the session alert or the next screen from the HTTP status and the JSON "success" field.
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

import com.raldatix.R;
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener; setClicks registers it only on submitRelativeLayout.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    Toolbar mToolbar;
    private Context mContext = this;
    private EditText emailEditText;
    private RelativeLayout submitRelativeLayout;
    /**
     * Written by setData and read by forgotAPI when it builds the request map.
     */
    private String emailEditStr = "";
    /**
     * Sent as the user_type request field and logged in onCreate.
     */
    private String userTypeStr = "";

    CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Log.e("RaldaTix", "userTypeStr: " + userTypeStr);
        setToolBar();
        intView();
        setClicks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void intView() {
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        submitRelativeLayout = (RelativeLayout) findViewById(R.id.submitRelativeLayout);
    }

    private void setClicks() {
        submitRelativeLayout.setOnClickListener(this);
    }

    private void setData() {
        emailEditStr = emailEditText.getText().toString().trim();
        if (emailEditStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_email_address), mContext);
        } else if (!Constants.isValidEmail(emailEditStr)) {
            Constants.showToastAlert(getResources().getString(R.string.forgot_enter_valid_email_id), mContext);
        } else {
            if (Constants.isInternetOn(mContext)) {
                forgotAPI();
            } else {
                // Without a connection nothing is sent; the snackbar is placed on the first child
                // of the content view.
                ViewGroup view = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                showSnackbar(view, getResources().getString(R.string.no_internet), "Retry");
            }
        }
    }

    public void forgotAPI() {

        Api api = ApiFactory.getClient(mContext).create(Api.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("email", emailEditStr);
        map.put("user_type", userTypeStr);
        // Unlike the change-password call, no access token is passed here, only the map.
        retrofit2.Call<ResponseBody> forgorAPI = api.forgotPassword(map);
        Log.e("RaldaTix", "API FORGOT API------------------->>>>>:" + map + " " + forgorAPI.request().url());
        Log.e("RaldaTix", "HEADERS : " + forgorAPI.request().headers());
        // Both callbacks hide this dialog before doing anything else.
        Constants.showProgressDialog(mContext, "Loading");
        forgorAPI.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString());
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse  API FORGOT API=" + object.toString());

                            // optString returns "" when verification_code is absent, so the next
                            // screen can receive an empty extra. This activity is not finished, so
                            // it stays on the back stack.
                            String verificationCode = object.optString("verification_code");

                            Intent intent = new Intent(mContext, ResetPasswordActivity.class);
                            intent.putExtra("verificationCode",verificationCode);
                            startActivity(intent);
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            try {
                                // The "error" field may be an array or an object. An array shows
                                // the message of its first element; otherwise "error" is read as
                                // an object. If it is an empty array or any other shape, the
                                // JSONException is logged and no toast appears.
                                JSONArray jsonArray = object.optJSONArray("error");
                                if (jsonArray == null) {
                                    Constants.showToastAlert(object.getJSONObject("error").getString("message"), mContext);
                                } else {
                                    Constants.showToastAlert(jsonArray.getJSONObject(0).getString("message"), mContext);
                                }
                            } catch (JSONException e) {
                                Log.e("RaldaTix", "onResponse:", e);
                            }
                        }
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                        // 401 is treated as an expired session; 400, 403, 404 and 500 get a
                        // message mapped from the code.
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(mContext);
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);
                        }
                    } else {
                        // Other statuses have their body parsed as JSON, and
                        // ErrorUtils.checkJosnErrorBody picks the message.
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mContext);
                    }
                } catch (JSONException e) {
                    // Reached when the outer body is not valid JSON; the generic failure string is
                    // shown.
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                    Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mContext);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Transport failures have no response to inspect, so only the generic failure
                // string is shown.
                Constants.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mContext);
            }
        });
    }

    private void setToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.backward_arrow);
        }
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.forgot_password));

        // All four sides are converted from 0 by Constants.getPixelValue and applied as the
        // toolbar title margin.
        int left = Constants.getPixelValue(mContext,0);
        int top = Constants.getPixelValue(mContext,0);
        int right = Constants.getPixelValue(mContext,0);
        int bottom = Constants.getPixelValue(mContext,0);

        mToolbar.setTitleMargin(left, top, right, bottom);
        Constants.setToolBarActivity(collapsingToolbarLayout, mContext);
    }

    @Override
    public void onClick(View view) {
        // Only submitRelativeLayout is handled; any other id does nothing.
        switch (view.getId()) {
            case R.id.submitRelativeLayout:
                setData();
                break;
        }
    }
}
