/*
 * Shows a success screen for a JSON response passed in the launching intent's "ITEM_EXTRA" extra.
 * When the user taps continue, it copies the response's "data" fields into appPreference and picks
 * the next screen. If payment_status is "false", a dialog offers a premium or basic subscription
 * through InAppBillingActivity. Otherwise the stored user_type and profile_status choose between a
 * role's menu screen and its profile editor. onCreate parses the extra once, and each continue tap
 * passes that same parsed object to parseData.
 */
package com.raldatix.comman.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatix.R;
import com.raldatix.bailbondsman.activity.EditProfileBailBondActivity;
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.citizen.activity.EditProfileCitizenActivity;
import com.raldatix.citizen.activity.MenuScreen;
import com.raldatix.helper.BaseActivity;
import com.raldatix.inappbilling.InAppBillingActivity;
import com.raldatix.lawyer.activity.EditProfileLawyerActivity;
import com.raldatix.lawyer.activity.MenuLawyerScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, used as the context for every intent and for the payment dialog.
     */
    private Context mcontext = this;
    private RelativeLayout continueRelativeLayout;
    /**
     * Set once in onCreate and read on every continue tap; it stays null when the extra cannot be
     * parsed as JSON.
     */
    private JSONObject jsonObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        // Received JSON data
        try {
            // A JSONException is only printed, so the screen still opens with jsonObject left
            // null.
            jsonObject = new JSONObject(getIntent().getStringExtra("ITEM_EXTRA"));
            Log.e("RaldaTix", "Example Item: " + jsonObject.optString("success"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Views must be bound before setClicks, which registers the listener on
        // continueRelativeLayout.
        intView();
        setClicks();

    }

    private void intView() {

        continueRelativeLayout = (RelativeLayout) findViewById(R.id.continueRelativeLayout);
    }

    private void setClicks() {

        continueRelativeLayout.setOnClickListener(this);
    }

    // parse data from response and store in appPreference
    public void parseData(JSONObject response) {

        Log.e("RaldaTix", "onResponse:" + response.optString("success"));
        // optJSONObject returns null when "data" is absent, and optString returns "" for a missing
        // key, so every field below is a non-null string.
        JSONObject dataObject = response.optJSONObject("data");
        String id = dataObject.optString("id");
        String type = dataObject.optString("type");
        String userType = dataObject.optString("user_type");
        String profilePicture = dataObject.optString("profile_picture");
        String firstName = dataObject.optString("first_name");
        String lastName = dataObject.optString("last_name");
        String ethnicity = dataObject.optString("ethnicity");
        String gender = dataObject.optString("gender");
        String businessName = dataObject.optString("business_name");
        // The server keys cityName and stateName are stored under the preference keys city and
        // state.
        String city = dataObject.optString("cityName");
        String state = dataObject.optString("stateName");
        String zipcode = dataObject.optString("zipcode");
        String verifiedEmail = dataObject.optString("verified_email");
        String phone = dataObject.optString("phone");
        String profileStatus = dataObject.optString("profile_status");
        String email = dataObject.optString("email");
        String about = dataObject.optString("about");
        String tittle = dataObject.optString("title");
        String status = dataObject.optString("status");
        String otpCode = dataObject.optString("otp_Code");
        String createdAt = dataObject.optString("created_at");
        String updatedAt = dataObject.optString("updated_at");
        String access = dataObject.optString("access_token");
        String paymentStatus = dataObject.optString("payment_status");
        String broadcastStatus = dataObject.optString("broadcast_status");

        String purchaseToken = dataObject.optString("purchase_token");
        String subscriptionType = dataObject.optString("subscription_type");
        String broadcastPurchaseToken = dataObject.optString("broadcast_purchase_token");

        // Every field is written before any branching, so the next screens can read them from
        // appPreference whether or not the payment dialog appears.
        appPreference.setString("id", id);
        appPreference.setString("profile_status", profileStatus);
        appPreference.setString("type", type);
        appPreference.setString("user_type", userType);
        appPreference.setString("profile_picture", profilePicture);
        appPreference.setString("first_name", firstName);
        appPreference.setString("last_name", lastName);
        appPreference.setString("ethnicity", ethnicity);
        appPreference.setString("gender", gender);
        appPreference.setString("business_name", businessName);
        appPreference.setString("city", city);
        appPreference.setString("state", state);
        appPreference.setString("zipcode", zipcode);
        appPreference.setString("phone", phone);
        appPreference.setString("email", email);
        appPreference.setString("about", about);
        appPreference.setString("title", tittle);
        appPreference.setString("status", status);
        appPreference.setString("otp_Code", otpCode);
        appPreference.setString("created_at", createdAt);
        appPreference.setString("updated_at", updatedAt);
        // verified_email is stored under the key is_email.
        appPreference.setString("is_email", verifiedEmail);
        appPreference.setString("access_token", access);
        appPreference.setString("payment_status", paymentStatus);
        appPreference.setString("broadcast_status", broadcastStatus);

        appPreference.setString("purchase_token", purchaseToken);
        appPreference.setString("subscription_type", subscriptionType);
        appPreference.setString("broadcast_purchase_token", broadcastPurchaseToken);

        // Only the exact string "false" opens the payment dialog. An empty or missing
        // payment_status takes the routing branch, and no preference is changed after the writes
        // above.
        if (paymentStatus.equals("false")) {
            showBroadcasrPayment(userType);
        } else {

            // Routing reads user_type back from appPreference rather than the local userType. Any
            // value other than "citizen" or "lawyer", for example "bail bondsman" or "", falls to
            // the bail bondsman screens.
            if (!appPreference.getString("user_type").equals("citizen")) {
                if (appPreference.getString("user_type").equals("lawyer")) {

                    // A premium subscription forces broadcast_status to "true", overwriting the
                    // server value written earlier. Any other subscription rewrites the server
                    // value unchanged. The citizen branch never touches broadcast_status.
                    if (subscriptionType.equals("premium"))
                        appPreference.setString("broadcast_status", "true");
                    else
                        appPreference.setString("broadcast_status", broadcastStatus);

                    // Only profile_status "yes" opens the menu. Any other value opens the profile
                    // editor with come_from_edit set to "success". Each path calls finish(), so
                    // this screen leaves the back stack.
                    if (appPreference.getString("profile_status").equals("yes")) {
                        Intent intent = new Intent(mcontext, MenuLawyerScreen.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(mcontext, EditProfileLawyerActivity.class);
                        intent.putExtra("come_from_edit", "success");
                        startActivity(intent);
                        finish();
                    }

                } else {

                    if (subscriptionType.equals("premium"))
                        appPreference.setString("broadcast_status", "true");
                    else
                        appPreference.setString("broadcast_status", broadcastStatus);

                    if (appPreference.getString("profile_status").equals("yes")) {
                        Intent intent = new Intent(mcontext, MenuBailBondScreen.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(mcontext, EditProfileBailBondActivity.class);
                        intent.putExtra("come_from_edit", "success");
                        startActivity(intent);
                        finish();
                    }
                }
            } else {
                if (appPreference.getString("profile_status").equals("yes")) {
                    Intent intent = new Intent(mcontext, MenuScreen.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(mcontext, EditProfileCitizenActivity.class);
                    intent.putExtra("come_from_edit", "success");
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * The dialog ignores the back key and outside taps, so it closes only through one of its three
     * buttons.
     */
    public void showBroadcasrPayment(String userType) {
        final Dialog dialog = new Dialog(mcontext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_payment);
        final TextView premiumButton = (TextView) dialog.findViewById(R.id.premiumButton);
        final TextView basicButton = (TextView) dialog.findViewById(R.id.basicButton);
        final TextView noThanks = (TextView) dialog.findViewById(R.id.noThanks);

        final TextView basicText = (TextView) dialog.findViewById(R.id.basicText);
        final TextView premiumText = (TextView) dialog.findViewById(R.id.premiumText);

        // Texts are set only for "lawyer" and "bail bondsman". For any other user type, such as
        // "citizen", the dialog keeps the layout's own texts.
        if (userType.equals("lawyer")) {
            premiumText.setText(getResources().getString(R.string.lawyer_premium_dialog));
            basicText.setText(getResources().getString(R.string.lawyer_basic_dialog));
        } else if (userType.equals("bail bondsman")) {
            premiumText.setText(getResources().getString(R.string.bail_premium_dialog));
            basicText.setText(getResources().getString(R.string.bail_basic_dialog));
        }

        // The premium and basic buttons differ only in the subscription_type extra. Both send
        // INAPP "subscription" to InAppBillingActivity and finish this screen.
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mcontext, InAppBillingActivity.class);
                intent.putExtra("INAPP", "subscription");
                intent.putExtra("subscription_type", "premium");
                startActivity(intent);
                finish();
            }
        });

        basicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mcontext, InAppBillingActivity.class);
                intent.putExtra("INAPP", "subscription");
                intent.putExtra("subscription_type", "basic");
                startActivity(intent);
                finish();
            }
        });

        // No thanks only closes the dialog, so the success screen stays open. Tapping continue
        // again reruns parseData and reopens the dialog while payment_status is still "false".
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // continueRelativeLayout is the only view given this listener.
            case R.id.continueRelativeLayout:
                parseData(jsonObject);
                break;
        }

    }
}
