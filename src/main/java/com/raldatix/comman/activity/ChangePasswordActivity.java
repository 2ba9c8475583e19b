/*
 * Collects the current, new and confirmation passwords, checks them on the device, and sends them
 * with the stored access token to the change-password endpoint. onCreate builds the toolbar and
 * binds the three fields and the submit layout. A tap on that layout runs setvalidation, which
 * stops at the first failed check and otherwise calls changePassword when Constants.isInternetOn
 * reports a connection. The asynchronous Retrofit callback hides the progress dialog shown before
 * enqueue and picks a message from the HTTP status and the body's "success" field. On success it
 * shows a dialog that can't be cancelled, whose OK button closes the activity.
 */
package com.raldatix.comman.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import retrofit2.Response;

/**
 * appPreference and showSnackbar are used here without being declared in this class, so they come
 * from BaseActivity.
 */
public class ChangePasswordActivity extends BaseActivity {

    Toolbar mToolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Set to the activity itself when it is constructed, and used as the context for toasts,
     * dialogs and the API client.
     */
    private Context mcontext = this;
    EditText editOldPass, editNewPass, editConfirmPass;
    RelativeLayout submitRelativeLayout;

    /**
     * Only the submit layout gets this listener in initView; any other id falls through and does
     * nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.submitRelativeLayout) {
                setvalidation();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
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
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.chnage_password));

        // Each side is converted from the same value 0 by Constants.getPixelValue before being
        // applied as the toolbar title margin.
        int left = Constants.getPixelValue(mcontext, 0);
        int top = Constants.getPixelValue(mcontext, 0);
        int right = Constants.getPixelValue(mcontext, 0);
        int bottom = Constants.getPixelValue(mcontext, 0);

        mToolbar.setTitleMargin(left, top, right, bottom);
        Constants.setToolBarActivity(collapsingToolbarLayout, mcontext);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home id is the up arrow enabled in setToolBar; handling it here just closes this
        // screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        editOldPass = (EditText) findViewById(R.id.et_oldpass);
        editNewPass = (EditText) findViewById(R.id.new_pass);
        editConfirmPass = (EditText) findViewById(R.id.confirm_pass);
        submitRelativeLayout = (RelativeLayout) findViewById(R.id.submitRelativeLayout);
        submitRelativeLayout.setOnClickListener(listener);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. For example, old "abc"
     * and new "12345" give the length message, and the confirm field is never examined. Values are
     * trimmed first, so input of only spaces counts as empty.
     */
    public void setvalidation() {

        String oldPasStr = editOldPass.getText().toString().trim();
        String newPasStr = editNewPass.getText().toString().trim();
        String confirmPasStr = editConfirmPass.getText().toString().trim();

        if (oldPasStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_oldpassword), mcontext);

        } else if (newPasStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_password), mcontext);

        } else if (newPasStr.length() < 6) {
            // Length is measured after trimming: 5 characters are rejected and exactly 6 pass.
            Constants.showToastAlert(getResources().getString(R.string.pass_length), mcontext);

        } else if (confirmPasStr.equals("")) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_confirm_password), mcontext);

        } else if (!newPasStr.equals(confirmPasStr)) {
            // The comparison is exact and case-sensitive, so "Secret1" and "secret1" do not match.
            Constants.showToastAlert(getResources().getString(R.string.pass_did_not_match), mcontext);

        } else {
            // Without a connection no request is made; instead a snackbar with a Retry action is
            // shown on the first child of the content view.
            if (Constants.isInternetOn(mcontext)) {
                changePassword(oldPasStr, newPasStr, confirmPasStr);
            } else {
                ViewGroup view = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                showSnackbar(view, getResources().getString(R.string.no_internet), "Retry");
            }
        }
    }

    /**
     * confirmPasStr is still sent as its own field, although setvalidation has already required it
     * to equal newPasStr.
     */
    public void changePassword(String oldPasStr, String newPasStr, String confirmPasStr) {

        // A new Api proxy is created from ApiFactory's client on every call.
        Api api = ApiFactory.getClient(mcontext).create(Api.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("current_password", oldPasStr);
        map.put("new_password", newPasStr);
        map.put("confirm_password", confirmPasStr);
        // The access token read from appPreference is passed as the first argument of
        // changePasswordAPI; how it is attached to the request is defined on the Api interface.
        retrofit2.Call<ResponseBody> chnagePasswordAPI = api.changePasswordAPI(appPreference.getString("access_token"), map);
        Log.e("RaldaTix", "API chnagePasswordAPI------------------->>>>>:" + chnagePasswordAPI.request().url());
        Log.e("RaldaTix", "HEADERS : " + chnagePasswordAPI.request().headers());
        // Shown before enqueue; both callbacks below call Constants.hideProgressDialog first, so
        // it is cleared on every outcome.
        Constants.showProgressDialog(mcontext, "Loading");

        chnagePasswordAPI.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // A 200 reply can still report failure in its JSON. A "success" of "true" in
                    // any case opens the success dialog, "false" goes to
                    // Constants.showFalseMessage, and a missing or other value (optString gives
                    // "") shows nothing.
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject object = new JSONObject(output);
                        Log.d("tag", object.toString());
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API chnagePasswordAPI=" + object.toString());
                            editSucccesDialog();
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, mcontext);
                        }

                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404 || response.code() == 401) {
                        // Of the five listed codes, 401 is treated as an expired session; 400,
                        // 403, 404 and 500 get a message mapped from the code by
                        // ErrorUtils.getHtttpCodeError.
                        if (response.code() == 401) {
                            Constants.showSessionExpireAlert(mcontext);
                        } else {
                            Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mcontext);
                        }
                    } else {
                        // Any other status, such as 422, has its body parsed as JSON, and the
                        // message comes from ErrorUtils.checkJosnErrorBody.
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), mcontext);
                    }
                } catch (JSONException e) {
                    // Reached when a body is not valid JSON; the user sees the generic failure
                    // string.
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                    Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mcontext);
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                // Network or conversion failures arrive here with no status code, so only the
                // generic failure string can be shown.
                Constants.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mcontext);
            }
        });
    }

    /**
     * setCancelable(false) blocks back and outside touches, so the OK button is the only way out;
     * it also finishes the activity.
     */
    private void editSucccesDialog() {
        final Dialog dialog = new Dialog(mcontext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Clears the default dialog window background so only what the dialog_one_button layout
        // draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_one_button);

        TextView textviewHeader = (TextView) dialog.findViewById(R.id.tv_header);
        TextView textviewMessages = (TextView) dialog.findViewById(R.id.tv_messages);

        TextView buttonOk = (TextView) dialog.findViewById(R.id.button_ok);
        textviewHeader.setText("SUCCESS");
        textviewMessages.setText("Password has been changed successfully");

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissing before finish keeps the dialog from being left attached to a window
                // that is closing.
                finish();
            }

        });

        dialog.show();
    }


}
