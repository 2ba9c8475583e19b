/*
 * Resets a password using a verification code that arrives as the "verificationCode" intent extra
 * and is prefilled into a formatted input. A submit tap runs setData, which reads the fields,
 * removes dashes from the code, checks the inputs in order and then calls resetAPI. resetAPI reads
 * passwordStr, which only setData fills, so it depends on setData running first. A confirmed
 * success opens LoginActivity and closes this screen.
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
import com.raldatix.helper.FourDigitCardFormatWatcher;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Field initialisers run when the activity is constructed, so this already refers to the
     * activity itself.
     */
    private Context mContext = this;
    private EditText passwordEditText, confirmPasswordEditText, verificationEditText;
    private RelativeLayout submitRelativeLayout;
    /**
     * verificationCode starts empty, is replaced by the intent extra in onCreate, and is replaced
     * again with the typed value on each submit.
     */
    private String passwordStr, verificationCode = "";
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // The extra is read before intView so that the prefill in intView has a value to show.
        verificationCode = getIntent().getStringExtra("verificationCode");
        setToolBar();
        intView();
        setClicks();
    }

    /**
     * The up arrow set in setToolBar arrives as android.R.id.home and simply closes the screen;
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void intView() {
        verificationEditText = (EditText) findViewById(R.id.verificationEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);
        submitRelativeLayout = (RelativeLayout) findViewById(R.id.submitRelativeLayout);

        // The prefill happens before the watcher is attached, so setting this initial text does
        // not trigger the watcher.
        verificationEditText.setText(verificationCode);
        verificationEditText.addTextChangedListener(new FourDigitCardFormatWatcher());

    }

    private void setClicks() {
        submitRelativeLayout.setOnClickListener(this);
    }

    /**
     * The empty check uses the code as typed, but the request uses the dash-free copy; for
     * example, "12-34" is sent as "1234".
     */
    private void setData() {
        verificationCode = verificationEditText.getText().toString().trim();
        // The watcher inserts dashes into the code; the server expects it without them
        String newCodeStr = verificationCode.replaceAll("-", "");
        passwordStr = passwordEditText.getText().toString().trim();
        String confirmPasswordStr = confirmPasswordEditText.getText().toString().trim();

        if (verificationCode.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.enter_your_verification), mContext);
        } else if (passwordStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_password), mContext);
        } else if (passwordStr.length() < 6) {
            Constants.showToastAlert(getResources().getString(R.string.pass_length), mContext);
        } else if (confirmPasswordStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_confirm_password), mContext);
        } else if (!passwordStr.equals(confirmPasswordStr)) {
            Constants.showToastAlert(getResources().getString(R.string.pass_did_not_match), mContext);
        } else if (Constants.isInternetOn(mContext)) {
            resetAPI(newCodeStr);
        } else {
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
    }

    /**
     * Only the code and the new password go in a plain string map; the confirmation is checked
     * locally and never sent.
     */
    public void resetAPI(String code) {
        Api api = ApiFactory.getClient(mContext).create(Api.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("verification_code", code);
        map.put("password", passwordStr);

        Call<ResponseBody> call = api.resetPasswordAPI(map);
        // Only the map's keys are logged here, so the values are left out of this line.
        Log.e("RaldaTix", "API RESET API------------------->>>>>:" + map.keySet() + " " + call.request().url());
        Log.e("RaldaTix", "HEADERS : " + call.request().headers());
        Constants.showProgressDialog(mContext, "Loading");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // Success requires status 200 exactly; a different 2xx code goes to the else
                    // branch and, because it is not in the listed codes, is parsed as an error
                    // body.
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);

                        Log.d("RaldaTix", object.toString());
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse  API RESET API=" + object.toString());
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (object.optString("success").
                                equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, mContext);

                        }
                    } else {
                        // The status mapping matches the sign-up screen: 401 shows the
                        // session-expired alert, the other listed codes show a message by code,
                        // and the rest are parsed as a JSON error body.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                            if (response.code() == 401) {
                                Constants.showSessionExpireAlert(mContext);
                            } else {
                                Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);
                            }
                        } else {

                            String responseStr = ErrorUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mContext);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON ends here with the general failure message.
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                    Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mContext);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mContext);
            }
        });
    }

    /**
     * Shows a custom back arrow as the up button, sets the reset-password title on the collapsing
     * layout, and zeroes the toolbar title margins.
     */
    private void setToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.backward_arrow);
        }
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.reset_password));
        // Each margin is computed from 0 through Constants.getPixelValue before being applied to
        // the toolbar title.
        int left_pxl = Constants.getPixelValue(mContext, 0);
        int top_pxl = Constants.getPixelValue(mContext, 0);
        int right_pxl = Constants.getPixelValue(mContext, 0);
        int bottom_pxl = Constants.getPixelValue(mContext, 0);
        mToolbar.setTitleMargin(left_pxl, top_pxl, right_pxl, bottom_pxl);
        Constants.setToolBarActivity(collapsingToolbarLayout, mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitRelativeLayout:
                setData();
                break;
        }
    }
}
