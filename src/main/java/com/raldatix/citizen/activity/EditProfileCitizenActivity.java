/*
 * Adds an ethnicity picker to the bail bondsman's profile editor for citizens. onCreate wires the
 * ethnicity field and, when online, calls getEthnicityApi, which fills ethnicityList and shows the
 * stored choice. ethnicityDialog lets the user pick again, changing ethnicityId and the visibility
 * of the "Other" text field. putExtraParts adds the id and the "Other" text to the multipart map
 * handed to it. onClick adds one check for that text before passing the click to the parent, and
 * layoutId, hasTitleAbout and menuScreenClass tune the parent's screen.
 */
package com.raldatix.citizen.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.bailbondsman.activity.EditProfileBailBondActivity;
import com.raldatix.comman.Bean.StateBean;
import com.raldatix.comman.adapter.StateAdapter;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.MyCustomCheckboxTextView;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the citizen's profile as EditProfileBailBondActivity does (photo, names, state and city,
 * checks, update call), with the ethnicity picked from the server's list ("Other" takes its own
 * text) and no title or about; after a first save it leads to MenuScreen.
 */
public class EditProfileCitizenActivity extends EditProfileBailBondActivity {

    /**
     * etOtherEthnicity is visible only while the shown ethnicity is "Other"; setEthnicity toggles
     * it, and both putExtraParts and onClick read that visibility.
     */
    private EditText etEthnicity, etOtherEthnicity;
    /**
     * Filled by getEthnicityApi and empty until a load succeeds with rows, which is what makes a
     * tap on the field fetch instead of opening the picker.
     */
    private ArrayList<StateBean> ethnicityList = new ArrayList<>();
    /**
     * Id of the chosen ethnicity, sent by putExtraParts; it starts from the stored preference and
     * changes only when a dialog row is tapped.
     */
    private String ethnicityId = "";
    /**
     * Kept in a field so the delayed dismiss posted from a row click closes the dialog of that
     * opening.
     */
    private Dialog dialogEthnicity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById below needs the content view, so the parent's set-up must run first.
        super.onCreate(savedInstanceState);
        etEthnicity = (EditText) findViewById(R.id.et_ethnicity);
        etOtherEthnicity = (EditText) findViewById(R.id.et_other_ethnicity);
        // The stored id is sent back unless another ethnicity is picked; its name shows once the
        // list has loaded.
        ethnicityId = appPreference.getString("ethnicity_id");
        // Stays blank until getEthnicityApi finds the stored id among the loaded rows; an id that
        // is not in the list leaves it blank.
        etEthnicity.setText("");
        etEthnicity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows yet (offline at start, or a failed or empty load) a tap fetches
                // instead of opening an empty picker; the user taps again once the list is loaded.
                if (ethnicityList.isEmpty()) {
                    getEthnicityApi();
                } else {
                    ethnicityDialog();
                }
            }
        });
        // Offline nothing is fetched now; the first tap on the field does it.
        if (Constants.isInternetOn(this)) {
            getEthnicityApi();
        }
    }

    @Override
    protected int layoutId() {
        // This layout must hold et_ethnicity and et_other_ethnicity, besides the views the parent
        // looks up.
        return R.layout.activity_edit_profile_citizen;
    }

    @Override
    protected boolean hasTitleAbout() {
        // Tells the parent that the citizen's profile has no title or about fields.
        return false;
    }

    @Override
    protected Class<?> menuScreenClass() {
        // Screen the parent leads to after a first save.
        return MenuScreen.class;
    }

    /*the ethnicity goes as its id, with the text of "Other"*/
    @Override
    protected void putExtraParts(Map<String, RequestBody> map) {
        // A hidden "Other" field sends an empty string, so text typed before another ethnicity was
        // picked is not sent.
        String other = etOtherEthnicity.getVisibility() == View.VISIBLE ? etOtherEthnicity.getText().toString().trim() : "";
        // ethnicityId is sent as it stands, even when nothing was stored and nothing was picked.
        map.put("ethnicity", RequestBody.create(MediaType.parse("multipart/form-data"), ethnicityId));
        map.put("other_ethnicity", RequestBody.create(MediaType.parse("multipart/form-data"), other));
    }

    @Override
    public void onClick(View v) {
        // "Other" needs its own text before the usual checks run.
        if (v.getId() == R.id.saveRelativeLayout && etOtherEthnicity.getVisibility() == View.VISIBLE
                && Constants.isStringNullOrBlank(etOtherEthnicity.getText().toString().trim())) {
            Constants.showToastAlert(getResources().getString(R.string.please_enter_ethnicity), this);
        } else {
            // Clicks on other views, and a save whose "Other" text is filled or hidden, get the
            // parent's handling.
            super.onClick(v);
        }
    }

    /*shows the chosen ethnicity; "Other" also reveals its own text field*/
    private void setEthnicity(String name) {
        etEthnicity.setText(name);
        // The match ignores case, so "other" or "OTHER" from the server also reveals the text
        // field.
        etOtherEthnicity.setVisibility(name.equalsIgnoreCase("Other") ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the ethnicity list behind a progress dialog and rebuilds ethnicityList from the "data"
     * array, one StateBean of id and name per entry.
     */
    public void getEthnicityApi() {
        Api api = ApiFactory.getClient(this).create(Api.class);
        Call<ResponseBody> call = api.getEthnicity();
        Log.e("RaldaTix", "API getEthnicity------------------->>>>>:" + call.request().url());
        Constants.showProgressDialog(this, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        JSONObject object = new JSONObject(ErrorUtils.getResponseBody(response));
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            Log.e("RaldaTix", "onResponse: API GET Ethnicity-=" + object.toString());
                            JSONArray jsonArray = object.optJSONArray("data");
                            // Cleared before filling so a second load replaces the rows instead of
                            // doubling them.
                            ethnicityList.clear();
                            // A missing "data" array leaves the list empty, so the next tap on the
                            // field fetches again.
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                StateBean bean = new StateBean();
                                bean.setId(jsonObject.optString("id"));
                                bean.setName(jsonObject.optString("name"));
                                ethnicityList.add(bean);
                                // The stored ethnicity is shown only here, during a load, and only
                                // if its id is among the rows.
                                if (bean.getId().equals(ethnicityId)) {
                                    setEthnicity(bean.getName());
                                    if (bean.getName().equalsIgnoreCase("Other")) {
                                        // For "Other" the stored free text goes back into the
                                        // field setEthnicity has just made visible.
                                        etOtherEthnicity.setText(Constants.ifNullReplace(appPreference.getString("ethnicity")));
                                    }
                                }
                            }
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            // A "success" value that is neither true nor false shows nothing.
                            Constants.showFalseMessage(object, EditProfileCitizenActivity.this);
                        }
                    } else if (response.code() == 401) {
                        Constants.showSessionExpireAlert(EditProfileCitizenActivity.this);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), EditProfileCitizenActivity.this);
                    } else {
                        // Other failing codes have their error body parsed for a message; a body
                        // that is not JSON ends in the catch below.
                        JSONObject jsonObject = new JSONObject(ErrorUtils.getResponseBody(response));
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jsonObject), EditProfileCitizenActivity.this);
                    }
                } catch (JSONException e) {
                    Constants.hideProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // On a network failure only the progress dialog closes; no message is shown and
                // the list keeps what it held.
                Constants.hideProgressDialog();
            }
        });
    }

    /*the ethnicity list in the state dialog's layout*/
    private void ethnicityDialog() {
        // A new dialog and a new StateAdapter over ethnicityList are built on each opening.
        dialogEthnicity = new Dialog(this);
        dialogEthnicity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEthnicity.setContentView(R.layout.dialog_state);
        ListView listView = (ListView) dialogEthnicity.findViewById(R.id.listView);
        TextView dialogHeaderText = (TextView) dialogEthnicity.findViewById(R.id.dialogHeaderText);
        dialogEthnicity.show();
        dialogHeaderText.setText("ETHNICITY");
        listView.setAdapter(new StateAdapter(this, ethnicityList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MyCustomCheckboxTextView) view).setChecked(true);
                // The picked id and name take effect at once; the 300 ms delay leaves the checked
                // row in view before the dialog closes.
                ethnicityId = ethnicityList.get(position).getId();
                setEthnicity(ethnicityList.get(position).getName());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogEthnicity.dismiss();
                    }
                }, 300);
            }
        });
    }
}
