/*
 * Collects a name, email and message and posts them to the support endpoint. initView pre-fills
 * the name and email from the stored profile, and the send button runs setData, which trims the
 * three fields into nameStr, emailStr and messageStr and checks them. contactUsAPI sends those
 * three strings; on success only the message box is emptied and an OK dialog confirms. Errors come
 * back as toasts, the session-expiry alert or a snackbar when offline.
 */
package com.raldatix.citizen.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldatix.R;
import com.raldatix.helper.Constants;
import com.raldatix.helper.DialogUtils;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.preference.AppPreference;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a message to support (name, email, message) from any of the three menus.
 */
public class ContactSupportFragment extends Fragment implements View.OnClickListener {

    private View parentView;
    private EditText etName, etEmail, etMessage;
    /**
     * Set by setData just before contactUsAPI reads them; they hold the trimmed text of the last
     * send attempt.
     */
    private String nameStr = "", emailStr = "", messageStr = "";

    public ContactSupportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_contact_support, container, false);
        initView();
        setClicks();
        return parentView;
    }

    private void initView() {
        etName = (EditText) parentView.findViewById(R.id.et_name);
        etEmail = (EditText) parentView.findViewById(R.id.et_email);
        etMessage = (EditText) parentView.findViewById(R.id.et_message);
        // The signed-in user's name and email are filled in; both can be changed.
        AppPreference appPreference = AppPreference.getInstance(getActivity());
        // The two names are joined by one space and the result trimmed, so when either name is
        // blank no stray space remains at an edge.
        etName.setText((Constants.ifNullReplace(appPreference.getString("first_name")) + " " + Constants.ifNullReplace(appPreference.getString("last_name"))).trim());
        etEmail.setText(Constants.ifNullReplace(appPreference.getString("email")));
    }

    private void setClicks() {
        // Only the send button is wired here, and onClick ignores any other view.
        parentView.findViewById(R.id.sendRelativeLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendRelativeLayout) {
            setData();
        }
    }

    /*checks in order; only the first failing one shows its toast*/
    private void setData() {
        nameStr = etName.getText().toString().trim();
        emailStr = etEmail.getText().toString().trim();
        messageStr = etMessage.getText().toString().trim();
        // The checks read trimmed text, so a field of spaces alone counts as empty.
        if (Constants.isStringNullOrBlank(nameStr)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_your_name), getActivity());
        } else if (Constants.isStringNullOrBlank(emailStr)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_email_address), getActivity());
        } else if (!Constants.isValidEmail(emailStr)) {
            Constants.showToastAlert(getResources().getString(R.string.enter_valid_email_id), getActivity());
        } else if (Constants.isStringNullOrBlank(messageStr)) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_message), getActivity());
        } else if (Constants.isInternetOn(getActivity())) {
            contactUsAPI();
        } else {
            // The snackbar is attached to the first child of the activity's content view.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            Constants.showSnackbar(getActivity(), viewGroup, getResources().getString(R.string.no_internet), "Retry");
        }
    }

    public void contactUsAPI() {
        Api api = ApiFactory.getClient(getActivity()).create(Api.class);
        // Sends the three trimmed values and no access token.
        Call<ResponseBody> call = api.contactUs(nameStr, emailStr, messageStr);
        Log.e("RaldaTix", "API contactUs------------------->>>>>:" + call.request().url());
        Constants.showProgressDialog(getActivity(), "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // Only code 200 counts as success; another 2xx code is read as an error body
                    // in the last branch.
                    if (response.isSuccessful() && response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(ErrorUtils.getResponseBody(response));
                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API contactUs=" + jsonObject.toString());
                            // The message is cleared so it is not sent twice; name and email stay.
                            etMessage.setText("");
                            // The OK listener only logs, so the screen stays open for another
                            // message.
                            DialogUtils.showOkDialogBox(getActivity(), getResources().getString(R.string.message_sent), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    Log.e("RaldaTix", "onClickOk: contactUs");
                                }
                            });
                        } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(jsonObject, getActivity());
                        }
                    } else if (response.code() == 401) {
                        Constants.showSessionExpireAlert(getActivity());
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), getActivity());
                    } else {
                        JSONObject jsonObject = new JSONObject(ErrorUtils.getResponseBody(response));
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), getActivity());
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or any other error here, is only logged; no message
                    // is shown and the fields keep their text.
                    ExceptionHandler.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // On a network failure the progress dialog closes with no message and the fields
                // keep what was typed, so send can be tapped again.
                Constants.hideProgressDialog();
            }
        });
    }
}
