/*
 * onCreate reads the extras and starts a purchase. On success, the purchase token is kept and
 * recordPurchase sends it to the server; a "success":"true" answer goes to onRecorded, which
 * unlocks what was bought. Almost every failure goes through cancel, which shows a toast, sets
 * RESULT_CANCELED and finishes; JSON parse errors skip the toast, and a 401 only shows the session
 * alert. After a subscription, the user is taken to their menu or profile screen. After a video
 * purchase, result 206 carries the video extras; after a broadcast purchase, the result is 210 or
 * 212.
 */
package com.raldatix.inappbilling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.vending.billing.BillingClient;
import com.android.vending.billing.Purchase;
import com.raldatix.R;
import com.raldatix.bailbondsman.activity.EditProfileBailBondActivity;
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.citizen.activity.EditProfileCitizenActivity;
import com.raldatix.citizen.activity.MenuScreen;
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.lawyer.activity.EditProfileLawyerActivity;
import com.raldatix.lawyer.activity.MenuLawyerScreen;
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
 * Buys what "INAPP" names ("subscription", "video" or "broadcast") through the billing service,
 * records the purchase on the server, then routes the user (subscription) or returns the result
 * its caller waits for (206 video, 210/212 broadcast). A refused purchase unlocks nothing.
 */
public class InAppBillingActivity extends BaseActivity {

    private Context mContext = this;
    private String inAppStr, subscriptionTypeStr, videoIdStr, videoUrlStr, titleStr, broadcastLiveStr;
    /**
     * Filled in only in onPurchased, which runs before recordPurchase reads it.
     */
    private String purchaseToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inAppStr = getIntent().getStringExtra("INAPP");
        subscriptionTypeStr = getIntent().getStringExtra("subscription_type");
        videoIdStr = getIntent().getStringExtra("video_id");
        videoUrlStr = getIntent().getStringExtra("video_url");
        titleStr = getIntent().getStringExtra("title");
        broadcastLiveStr = getIntent().getStringExtra("broadcast_live");

        /*product to buy*/
        String productId = "subscription".equals(inAppStr) ? subscriptionTypeStr : inAppStr;
        // For a subscription the product is the subscription type; otherwise it is the INAPP value
        // itself.
        new BillingClient().purchase(this, productId, new BillingClient.PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                // Stored before recordPurchase, which sends it to the server and later to
                // preferences.
                purchaseToken = purchase.getPurchaseToken();
                recordPurchase();
            }

            @Override
            public void onPurchaseRefused(int responseCode) {
                Log.e("RaldaTix", "purchase refused: " + responseCode);
                // Nothing is recorded or unlocked; the caller receives RESULT_CANCELED.
                cancel(getResources().getString(R.string.purchase_not_completed));
            }
        });
    }

    private void cancel(String message) {
        Constants.showToastAlert(message, mContext);
        // RESULT_CANCELED lets the caller tell a failure from the 206, 210 and 212 success codes.
        setResult(RESULT_CANCELED);
        finish();
    }

    /*record the purchase on the server*/
    private void recordPurchase() {
        // If the device is offline after a completed purchase, the activity ends without
        // contacting the server.
        if (!Constants.isInternetOn(mContext)) {
            cancel(getResources().getString(R.string.no_internet));
            return;
        }
        Api api = ApiFactory.getClient(mContext).create(Api.class);
        String token = appPreference.getString("access_token");
        HashMap<String, String> map = new HashMap<>();
        Call<ResponseBody> call;
        // Subscriptions use subscriptionStatus. Video and broadcast both use transactionAPI, told
        // apart by "type"; any INAPP value other than "subscription" or "video" takes the
        // broadcast branch.
        if ("subscription".equals(inAppStr)) {
            map.put("subscription_type", subscriptionTypeStr);
            map.put("purchase_token", purchaseToken);
            call = api.subscriptionStatus(token, map);
        } else if ("video".equals(inAppStr)) {
            map.put("type", "video");
            map.put("video_id", videoIdStr);
            map.put("purchase_token", purchaseToken);
            call = api.transactionAPI(token, map);
        } else {
            map.put("type", "broadcast");
            map.put("broadcast_purchase_token", purchaseToken);
            call = api.transactionAPI(token, map);
        }
        // Shown once the call is built, and hidden first in both onResponse and onFailure.
        Constants.showProgressDialog(mContext, "Loading...");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // Only status 200 reaches this branch. Another 2xx, such as 204, falls to the
                    // last else; with an empty body, new JSONObject("") throws JSONException, and
                    // the activity ends without a toast.
                    if (response.isSuccessful() && response.code() == 200) {
                        JSONObject object = new JSONObject(ErrorUtils.getResponseBody(response));
                        // "success" is compared as text, ignoring case, so "TRUE" also counts.
                        if (object.optString("success").equalsIgnoreCase("true")) {
                            onRecorded();
                        } else if (object.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(object, mContext);
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    } else if (response.code() == 401) {
                        // Only the alert is shown here; the activity is not finished, and the
                        // alert's OK button opens login with a cleared task.
                        Constants.showSessionExpireAlert(mContext);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // These four codes get a fixed message per code from ErrorUtils.
                        cancel(ErrorUtils.getHtttpCodeError(response.code()));
                    } else {
                        // Any other code takes its message from the error body's JSON; a body that
                        // is not JSON goes to the catch below.
                        cancel(ErrorUtils.checkJosnErrorBody(new JSONObject(ErrorUtils.getResponseBody(response))));
                    }
                } catch (JSONException e) {
                    // JSON errors end with RESULT_CANCELED and no toast.
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();
                // Network failures get one generic message whatever the cause.
                cancel(ErrorUtils.getString(R.string.failled));
            }
        });
    }

    /*unlock what was bought*/
    private void onRecorded() {
        if ("subscription".equals(inAppStr)) {
            // Stored as the text "true", not as a boolean.
            appPreference.setString("payment_status", "true");
            appPreference.setString("subscription_type", subscriptionTypeStr);
            appPreference.setString("purchase_token", purchaseToken);
            openMenu();
        } else if ("video".equals(inAppStr)) {
            Intent intent = new Intent();
            intent.putExtra("video_id", videoIdStr);
            intent.putExtra("video_url", videoUrlStr);
            intent.putExtra("title", titleStr);
            // 206 is the result code the caller checks; the extras repeat the video's id, URL and
            // title.
            setResult(206, intent);
            finish();
        } else {
            appPreference.setString("broadcast_status", "true");
            appPreference.setString("broadcast_purchase_token", purchaseToken);
            // 212 when the broadcast_live extra is "itemwatchlive"; any other value, or a missing
            // extra, gives 210.
            setResult("itemwatchlive".equals(broadcastLiveStr) ? 212 : 210);
            finish();
        }
    }

    /*the user's menu, or their profile to fill in first, as after login*/
    private void openMenu() {
        String userType = appPreference.getString("user_type");
        boolean profileDone = appPreference.getString("profile_status").equals("yes");
        // Users other than citizens who buy the "premium" subscription also get broadcast_status
        // set to "true".
        if (!userType.equals("citizen") && subscriptionTypeStr.equals("premium")) {
            appPreference.setString("broadcast_status", "true");
        }
        Intent intent;
        // Any user type other than citizen or lawyer is sent to the bail bondsman screens.
        if (userType.equals("citizen")) {
            intent = new Intent(mContext, profileDone ? MenuScreen.class : EditProfileCitizenActivity.class);
        } else if (userType.equals("lawyer")) {
            intent = new Intent(mContext, profileDone ? MenuLawyerScreen.class : EditProfileLawyerActivity.class);
        } else {
            intent = new Intent(mContext, profileDone ? MenuBailBondScreen.class : EditProfileBailBondActivity.class);
        }
        if (!profileDone) {
            // Only the edit-profile screens receive "come_from_edit" set to "success".
            intent.putExtra("come_from_edit", "success");
        }
        startActivity(intent);
        // Finishing removes the billing screen, so Back does not return to it.
        finish();
    }
}
