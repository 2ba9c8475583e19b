/*
 * Runs the login screen, with an email and password form and Facebook, Google or Twitter sign-in.
 * For social sign-in, the user first picks a user type in a dialog, then the provider flow runs.
 * Its callbacks fill the shared string fields such as userTypeStr and emailIdStr, and then call
 * SocialAPI. loginAPI and SocialAPI both post a map to the backend through Retrofit and pass a
 * successful JSON reply to parseData. parseData stores the profile in appPreference and picks the
 * next screen from verified_email, payment_status, user_type and profile_status. onCreate has to
 * set up the Facebook callback manager, the Google client and the Twitter client before any button
 * is used, because onActivityResult hands provider results back to them by request code.
 */
package com.raldatix.comman.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatix.R;
import com.raldatix.bailbondsman.activity.EditProfileBailBondActivity;
import com.raldatix.bailbondsman.activity.MenuBailBondScreen;
import com.raldatix.citizen.activity.EditProfileCitizenActivity;
import com.raldatix.citizen.activity.MenuScreen;
import com.raldatix.helper.AppUtils;
import com.raldatix.helper.BaseActivity;
import com.raldatix.helper.Constants;
import com.raldatix.helper.ErrorUtils;
import com.raldatix.helper.ExceptionHandler;
import com.raldatix.helper.KeyboardUtils;
import com.raldatix.inappbilling.InAppBillingActivity;
import com.raldatix.lawyer.activity.EditProfileLawyerActivity;
import com.raldatix.lawyer.activity.MenuLawyerScreen;
import com.raldatix.webservice.Api;
import com.raldatix.webservice.ApiFactory;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for every control on the screen and as the Google API client's
 * connection listener, because googlePreInit passes this activity to enableAutoManage and the
 * client builder.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * The activity itself, used as the context for dialogs, intents and toasts, and cast to
     * Activity when the Twitter client is authorized.
     */
    private Context mContext = this;
    private TextView showPasswordTextView, forgotTextView, registerTextView;
    private RelativeLayout loginButton;
    private EditText etEmail, etPass;

    private ImageView faceBookButton, googleButton, twitterButton;

    /**
     * Taken when the object is built; mAuthListener is attached to it in onStart and removed in
     * onStop, so state changes are only logged while the screen is visible.
     */
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private FirebaseAuth.AuthStateListener mAuthListener;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to send the
     * result down the Google branch.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Overwritten with the Firebase instance token at the start of each loginAPI or SocialAPI
     * call; if the token is still unavailable after both reads it stays null and is sent as a null
     * device_id.
     */
    private String deviceToken = "";

    /**
     * Created in onCreate; getFacebookUserInfo registers its login callback on it, and
     * onActivityResult forwards every result whose request code is not 9001, 140 or 0 to it.
     */
    private CallbackManager callbackManager;
    private final String TAG = "RaldaTix";

    /**
     * Built in initTwitterSDK; the dialog's twitter branch uses it to authorize and request the
     * email, and onActivityResult forwards request code 140 to it.
     */
    private TwitterAuthClient mTwitterAuthClient;

    /**
     * Only userTypeStr starts as an empty string; the rest start null. They carry the profile from
     * a provider callback to SocialAPI and are not cleared between attempts, so a value left by an
     * earlier attempt survives where a later one does not set it.
     */
    private String emailIdStr, userNameStr, firstNameStr, lastNameStr, userIdStr, userSocialTypeStr, profileLinkStr, userTypeStr = "";

    /**
     * True while the password is shown in plain text; it flips only when the password field is
     * non-empty.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below run in order: the Facebook SDK is set up before any Facebook class is
        // used, the callback manager exists before getFacebookUserInfo registers on it, and the
        // views are bound before listeners are attached.
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        setContentView(R.layout.activity_login);

        //*******************Factory for Facebook************************
        callbackManager = CallbackManager.Factory.create();

        // This listener only logs whether a Firebase user is signed in; navigation does not depend
        // on it.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.e(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.e(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };

        // intView must run before setClicks, because setClicks uses the view fields that intView
        // fills and would get null references otherwise.
        intView();
        setClicks();
        initForLogin();

        // Twitter is initialized here so that mTwitterAuthClient exists before any type row in the
        // social dialog can call authorize on it.
        initTwitterSDK();
    }

    /*******************************
     * Init Twitter SDK
     *******************************/
    public void initTwitterSDK() {
        // The consumer key and secret come from string resources; debug logging is on, and
        // Twitter.initialize must run before a TwitterAuthClient is created below.
        TwitterConfig twitterConfig = new TwitterConfig.Builder(mContext)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.TWITTER_CONSUMER_KEY),
                        getResources().getString(R.string.TWITTER_CONSUMER_SECRET)))
                .debug(true)
                .build();

        Twitter.initialize(twitterConfig);

        mTwitterAuthClient = new TwitterAuthClient();
    }

    /**
     * Binds each view field to its layout id; each cast must match the widget type declared in
     * activity_login.
     */
    private void intView() {
        showPasswordTextView = (TextView) findViewById(R.id.showPasswordTextView);
        forgotTextView = (TextView) findViewById(R.id.forgotTextView);
        loginButton = (RelativeLayout) findViewById(R.id.login_button);

        etEmail = (EditText) findViewById(R.id.et_email);
        etPass = (EditText) findViewById(R.id.et_pass);

        registerTextView = (TextView) findViewById(R.id.register_textView);

        faceBookButton = (ImageView) findViewById(R.id.faceBookButton);
        googleButton = (ImageView) findViewById(R.id.googleButton);
        twitterButton = (ImageView) findViewById(R.id.twitterButton);
    }

    /**
     * Sends all seven controls to this activity's onClick, which tells them apart by view id.
     */
    private void setClicks() {
        registerTextView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotTextView.setOnClickListener(this);
        showPasswordTextView.setOnClickListener(this);

        faceBookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here fall through with no effect.
        switch (v.getId()) {
            case R.id.register_textView:

                // Opening registration finishes this screen, so the back button does not return to
                // the login form.
                Intent intent = new Intent(mContext, RegisterAsActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.login_button:

                // The keyboard is hidden first, whatever the outcome of the checks below.
                KeyboardUtils.hideKeyboard(this);
                // Both inputs are trimmed, so a password typed as " abc " is sent as "abc".
                String email = etEmail.getText().toString().trim();
                String pass = etPass.getText().toString().trim();

                // The checks run in order: blank email, invalid email, blank password, then
                // connectivity; only the first failing check shows its message, so with both
                // fields empty the user sees only the email prompt.
                if (Constants.isStringNullOrBlank(email)) {
                    Constants.showToastAlert(getResources().getString(R.string.please_enter_email_address), mContext);
                } else if (!Constants.isValidEmail(email)) {
                    Constants.showToastAlert(getResources().getString(R.string.enter_valid_email_id), mContext);
                } else if (Constants.isStringNullOrBlank(pass)) {
                    Constants.showToastAlert(getResources().getString(R.string.please_enter_password), mContext);
                } else if (!AppUtils.isNetworkConnected()) {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                    Constants.showSnackbar(mContext, viewGroup, getResources().getString(R.string.no_internet), "Retry");
                } else {
                    if (Constants.isInternetOn(mContext))
                        loginAPI(email, pass);
                    else {
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                        showSnackbar(viewGroup, getResources().getString(R.string.no_internet), "Retry");
                    }
                }

                break;
            case R.id.forgotTextView:
                // The forgot-password screen opens on top without finishing this one, so back
                // returns to the login form.
                Intent forgotIntent = new Intent(mContext, ForgotPasswordActivity.class);
                startActivity(forgotIntent);

                break;

            case R.id.showPasswordTextView:
                // With an empty password field the toggle does nothing, so the label, icon and
                // isShow keep their current state.
                if (!etPass.getText().toString().equals("")) {
                    if (isShow) {
                        isShow = false;
                        // Hiding sets text class plus password variation; showing sets only the
                        // visible-password variation. The label, icon and colour change along with
                        // it.
                        etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        showPasswordTextView.setText("Show");
                        showPasswordTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.show_password, 0, 0, 0);
                        showPasswordTextView.setTextColor(getResources().getColor(R.color.dark_gray));
                    } else {
                        etPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        showPasswordTextView.setText("Hide");
                        showPasswordTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.eye, 0, 0, 0);
                        showPasswordTextView.setTextColor(getResources().getColor(R.color.blue));
                        isShow = true;
                    }
                }
                break;

            case R.id.faceBookButton:
                // All three social buttons open the same user-type dialog; the provider key passed
                // here chooses the sign-in flow once a type is picked.
                loginDialog("facebook");
                break;

            case R.id.googleButton:
                loginDialog("google");
                break;

            case R.id.twitterButton:
                loginDialog("twitter");
                break;
        }
    }


    /*******************************
     * Select user type dialog
     *******************************/

    public void loginDialog(final String socialType) {
        // Builds a dialog with no title that cannot be cancelled, so only a type row or Cancel
        // closes it. Each of the three rows sets userTypeStr and then runs the same provider flow
        // for socialType. Only that value is read later, when SocialAPI sends it as user_type.
        final Dialog slidDialog = new Dialog(mContext);
        slidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        slidDialog.setCancelable(false);
        slidDialog.setCanceledOnTouchOutside(false);
        slidDialog.setContentView(R.layout.dialog_social_login);
        // The transparent window background lets the dialog layout's own shape show, and the
        // SmileWindow style supplies the open and close animation.
        slidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        slidDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;
        RelativeLayout bailRelativeLayout = (RelativeLayout) slidDialog.findViewById(R.id.bailRelativeLayout);
        RelativeLayout lawyerRelativeLayout = (RelativeLayout) slidDialog.findViewById(R.id.lawyerRelativeLayout);
        RelativeLayout citizenRelative = (RelativeLayout) slidDialog.findViewById(R.id.citizenRelative);
        TextView btnCancel = (TextView) slidDialog.findViewById(R.id.btn_cancel);

        // Bail bondsman row; its flow matches the lawyer and citizen rows apart from the type
        // string it stores.
        bailRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The type is stored in the field before the asynchronous provider flow starts,
                // because the callbacks read userTypeStr when they finally call SocialAPI.
                userTypeStr = "bail bondsman";

                // The dialog is dismissed before a provider is launched; the provider strings come
                // only from onClick, so the blank check passes for every button.
                if (!Constants.isStringNullOrBlank(socialType)) {
                    slidDialog.dismiss();
                    switch (socialType) {
                        case "facebook":

                            // Each provider rechecks connectivity itself and shows a toast instead
                            // of starting sign-in when offline.
                            if (AppUtils.isNetworkConnected())
                                getFacebookUserInfo();
                            else
                                Constants.showToastAlert(getResources().getString(R.string.no_internet), mContext);

                            break;

                        case "google":
                            if (AppUtils.isNetworkConnected())
                                googleSignIn();
                            else
                                Constants.showToastAlert(getResources().getString(R.string.no_internet), mContext);

                            break;

                        case "twitter":
                            if (AppUtils.isNetworkConnected()) {
                                // Three nested asynchronous steps: authorize the session, request
                                // the email with that session, then fetch the account to get the
                                // name and image. Each step starts only in the previous step's
                                // success callback, and a failure at any step is only logged.
                                mTwitterAuthClient.authorize((Activity) mContext, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                                    @Override
                                    public void success(Result<TwitterSession> result) {
                                        // The Twitter user id is a number; concatenating it with
                                        // an empty string turns it into the string sent as
                                        // source_id.
                                        userIdStr = "" + result.data.getUserId();

                                        final TwitterSession session = result.data;
                                        mTwitterAuthClient.requestEmail(session, new com.twitter.sdk.android.core.Callback<String>() {
                                            @Override
                                            public void success(Result<String> result) {
                                                emailIdStr = result.data; //emailId

                                                // When Twitter returns a null or blank email, the
                                                // chain stops here without calling SocialAPI and
                                                // without a message to the user.
                                                if (!Constants.isStringNullOrBlank(emailIdStr)) {
                                                    // The account request uses the same session that
                                                    // supplied the email, so the profile belongs to the
                                                    // account that was just authorized.
                                                    Call<User> userResult = TwitterCore.getInstance().getApiClient(session).getAccountService().verifyCredentials(false, true, false);
                                                    userResult.enqueue(new com.twitter.sdk.android.core.Callback<User>() {
                                                        @Override
                                                        public void success(Result<User> userResult) {
                                                            User user = userResult.data;
                                                            profileLinkStr = user.profileImageUrl;//profileUrl
                                                            userNameStr = user.name; //name
                                                            // Splits at the first run of whitespace into at most
                                                            // two parts: "Ada King Lovelace" gives first "Ada"
                                                            // and last "King Lovelace", and a one-word name such
                                                            // as "Cher" gives an empty last name.
                                                            String arr[] = userNameStr.split("\\s+", 2);
                                                            firstNameStr = arr[0];
                                                            lastNameStr = arr.length > 1 ? arr[1] : "";
                                                            userSocialTypeStr = "twitter";
                                                            // The log calls come before SocialAPI inside one
                                                            // try, so an exception from any of them skips the
                                                            // backend call and is only logged.
                                                            try {
                                                                Log.e(TAG, profileLinkStr);
                                                                Log.e(TAG, userNameStr);
                                                                Log.e(TAG, firstNameStr);
                                                                Log.e(TAG, lastNameStr);
                                                                Log.e(TAG, String.valueOf(user.followersCount)); //Follower count
                                                                Log.e(TAG, user.createdAt); //createdAt

                                                                SocialAPI(userTypeStr, userSocialTypeStr, firstNameStr, lastNameStr, emailIdStr, profileLinkStr, userIdStr);
                                                            } catch (Exception e) {

                                                                Log.e(TAG, "failure:>>>>@@@@@@@@@@@@@@@@@@@@ " + e.getMessage());
                                                            }

                                                        }

                                                        @Override
                                                        public void failure(TwitterException exception) {
                                                            Log.e(TAG, "failure: ............" + exception);
                                                        }
                                                    });
                                                }

                                            }

                                            @Override
                                            public void failure(TwitterException e) {
                                                Log.e(TAG, "failure:>>>>>>>>>> " + e);
                                            }

                                        });
                                    }

                                    @Override
                                    public void failure(TwitterException e) {
                                        Log.e(TAG, "failure:@@@@@" + e.getMessage());
                                    }

                                });
                            } else
                                Constants.showToastAlert(getResources().getString(R.string.no_internet), mContext);
                            break;
                    }
                }
            }
        });

        // Lawyer row: same flow as the bail bondsman row, but it stores "lawyer" as the user type.
        lawyerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userTypeStr = "lawyer";

                if (!Constants.isStringNullOrBlank(socialType)) {
                    slidDialog.dismiss();
                    switch (socialType) {
                        case "facebook":

                            if (AppUtils.isNetworkConnected())
                                getFacebookUserInfo();
                            else
                                Constants.showToastAlert(getResources().getString(R.string.no_internet), mContext);

                            break;

                        case "google":
                            if (AppUtils.isNetworkConnected())
                                googleSignIn();
                            else
                                Constants.showToastAlert(getResources().getString(R.string.no_internet), mContext);

                            break;

                        case "twitter":
                            if (AppUtils.isNetworkConnected()) {
                                mTwitterAuthClient.authorize((Activity) mContext, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                                    @Override
                                    public void success(Result<TwitterSession> result) {
                                        userIdStr = "" + result.data.getUserId();

                                        final TwitterSession session = result.data;
                                        mTwitterAuthClient.requestEmail(session, new com.twitter.sdk.android.core.Callback<String>() {
                                            @Override
                                            public void success(Result<String> result) {
                                                emailIdStr = result.data; //emailId

                                                if (!Constants.isStringNullOrBlank(emailIdStr)) {
                                                    Call<User> userResult = TwitterCore.getInstance().getApiClient(session).getAccountService().verifyCredentials(false, true, false);
                                                    userResult.enqueue(new com.twitter.sdk.android.core.Callback<User>() {
                                                        @Override
                                                        public void success(Result<User> userResult) {
                                                            User user = userResult.data;
                                                            profileLinkStr = user.profileImageUrl;//profileUrl
                                                            userNameStr = user.name; //name
                                                            String arr[] = userNameStr.split("\\s+", 2);
                                                            firstNameStr = arr[0];
                                                            lastNameStr = arr.length > 1 ? arr[1] : "";
                                                            userSocialTypeStr = "twitter";
                                                            try {
                                                                Log.e(TAG, profileLinkStr);
                                                                Log.e(TAG, userNameStr);
                                                                Log.e(TAG, firstNameStr);
                                                                Log.e(TAG, lastNameStr);
                                                                Log.e(TAG, String.valueOf(user.followersCount)); //Follower count
                                                                Log.e(TAG, user.createdAt); //createdAt

                                                                SocialAPI(userTypeStr, userSocialTypeStr, firstNameStr, lastNameStr, emailIdStr, profileLinkStr, userIdStr);
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "failure:>>>> " + e.getMessage());
                                                            }
                                                        }

                                                        @Override
                                                        public void failure(TwitterException exception) {
                                                            Log.e(TAG, "failure: ............" + exception);
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void failure(TwitterException e) {
                                                Log.e(TAG, "failure:>>>>>>>>>> " + e);
                                            }
                                        });
                                    }

                                    @Override
                                    public void failure(TwitterException e) {
                                        Log.e(TAG, "failure:@@@@@" + e.getMessage());
                                    }

                                });
                            } else
                                Constants.showToastAlert(getResources().getString(R.string.no_internet), mContext);
                            break;
                    }
                }
            }
        });

        // Citizen row: same flow as the other rows, but it stores "citizen" as the user type.
        citizenRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userTypeStr = "citizen";

                if (!Constants.isStringNullOrBlank(socialType)) {
                    slidDialog.dismiss();
                    switch (socialType) {
                        case "facebook":

                            if (AppUtils.isNetworkConnected())
                                getFacebookUserInfo();
                            else
                                Constants.showToastAlert(getResources().getString(R.string.no_internet), mContext);

                            break;

                        case "google":
                            if (AppUtils.isNetworkConnected())
                                googleSignIn();
                            else
                                Constants.showToastAlert(getResources().getString(R.string.no_internet), mContext);

                            break;

                        case "twitter":
                            if (AppUtils.isNetworkConnected()) {
                                mTwitterAuthClient.authorize((Activity) mContext, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                                    @Override
                                    public void success(Result<TwitterSession> result) {
                                        userIdStr = "" + result.data.getUserId();

                                        final TwitterSession session = result.data;
                                        mTwitterAuthClient.requestEmail(session, new com.twitter.sdk.android.core.Callback<String>() {
                                            @Override
                                            public void success(Result<String> result) {
                                                emailIdStr = result.data; //emailId

                                                if (!Constants.isStringNullOrBlank(emailIdStr)) {
                                                    Call<User> userResult = TwitterCore.getInstance().getApiClient(session).getAccountService().verifyCredentials(false, true, false);
                                                    userResult.enqueue(new com.twitter.sdk.android.core.Callback<User>() {
                                                        @Override
                                                        public void success(Result<User> userResult) {
                                                            User user = userResult.data;
                                                            profileLinkStr = user.profileImageUrl;//profileUrl
                                                            userNameStr = user.name; //name
                                                            String arr[] = userNameStr.split("\\s+", 2);
                                                            firstNameStr = arr[0];
                                                            lastNameStr = arr.length > 1 ? arr[1] : "";
                                                            userSocialTypeStr = "twitter";
                                                            try {
                                                                Log.e(TAG, profileLinkStr);
                                                                Log.e(TAG, userNameStr);
                                                                Log.e(TAG, firstNameStr);
                                                                Log.e(TAG, lastNameStr);
                                                                Log.e(TAG, String.valueOf(user.followersCount)); //Follower count
                                                                Log.e(TAG, user.createdAt); //createdAt

                                                                SocialAPI(userTypeStr, userSocialTypeStr, firstNameStr, lastNameStr, emailIdStr, profileLinkStr, userIdStr);
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "failure:>>>> " + e.getMessage());
                                                            }
                                                        }

                                                        @Override
                                                        public void failure(TwitterException exception) {
                                                            Log.e(TAG, "failure: ............" + exception);
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void failure(TwitterException e) {
                                                Log.e(TAG, "failure:>>>>>>>>>> " + e);
                                            }
                                        });
                                    }

                                    @Override
                                    public void failure(TwitterException e) {
                                        Log.e(TAG, "failure:@@@@@" + e.getMessage());
                                    }

                                });
                            } else
                                Constants.showToastAlert(getResources().getString(R.string.no_internet), mContext);
                            break;
                    }
                }
            }
        });

        // Cancel only closes the dialog; userTypeStr keeps whatever value it had before.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
            }
        });
        slidDialog.show();
    }


    /*******************************
     * Get Facebook Info
     *******************************/
    public void getFacebookUserInfo() {
        // Logs out of Facebook first, so each tap starts a new login instead of reusing the
        // previous access token. It then asks for public_profile, user_friends and email. The
        // result comes back through onActivityResult and callbackManager to the callback
        // registered below, which runs before the activity can receive that result.
        Log.e("facebook", "getFacebookUserInfo");
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e(TAG, loginResult.getAccessToken().toString());
                // Once a token is granted, a Graph "me" request fetches the profile; SocialAPI is
                // called only from its completion callback.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v(TAG, response.toString());

                        try {
                            // getString throws when a field is missing, for example email when it
                            // was not granted; the exception is caught below and SocialAPI is not
                            // called.
                            userIdStr = object.getString("id");
                            userSocialTypeStr = "facebook";
                            userNameStr = object.getString("name");
                            String arr[] = userNameStr.split("\\s+", 2);
                            firstNameStr = arr[0];
                            lastNameStr = arr.length > 1 ? arr[1] : "";
                            emailIdStr = object.getString("email");
                            // The picture link is built from the user id instead of being read
                            // from the Graph response.
                            profileLinkStr = "http://graph.facebook.com/" + userIdStr + "/picture?type=large";
                            SocialAPI(userTypeStr, userSocialTypeStr, firstNameStr, lastNameStr, emailIdStr, profileLinkStr, userIdStr);
                        } catch (Exception e) {
                            Log.e("FBError", e.toString());
                        }

                    }
                });
                Bundle parameters = new Bundle();
                // The request asks for gender, birthday and link as well, but only id, name and
                // email are read in onCompleted.
                parameters.putString("fields", "id,name,email,gender,birthday,link");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancelling or failing the Facebook login is only logged; the user sees no
                // message.
                Log.e("onCancel", "onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("onError", exception.toString());
            }

        });
    }

    /*****************************
     * API's call
     *****************************/
    public void loginAPI(String strEmail, String strPass) {

        // Reads the Firebase token and, if it is null, reads it once more right away; if both
        // reads are null the map carries a null device_id.
        deviceToken = FirebaseInstanceId.getInstance().getToken();
        if (deviceToken == null) {
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        }

        // The device's default zone ID, such as "America/Chicago", is sent so the server knows the
        // user's time zone.
        TimeZone tz = TimeZone.getDefault();
        Api api = ApiFactory.getClient(mContext).create(Api.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("email", strEmail);
        map.put("password", strPass);
        map.put("device_id", deviceToken);
        map.put("device_type", "android");
        map.put("timezone", tz.getID());
        // The progress dialog is shown before the call is queued; both callbacks hide it first, so
        // it closes on every outcome.
        final Call<ResponseBody> call = api.login(map);
        Constants.showProgressDialog(mContext, "Loading...");
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // Only code 200 is parsed as a result: a "success" value of "true" (any case)
                    // goes to parseData, "false" shows the server message, and any other value
                    // does nothing. A 201 fails this test and falls to the last branch, where its
                    // body is read as an error.
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject obj = new JSONObject(output);
                        if (obj.optString("success").equalsIgnoreCase("true")) {
                            parseData(obj);
                        } else if (obj.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(obj, mContext);
                        }
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403
                            || response.code() == 404 || response.code() == 401) {
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);
                    } else {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jObj = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jObj), mContext);
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed, or an exception thrown inside parseData, is
                    // only printed; the user gets no message.
                    ExceptionHandler.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Runs when no HTTP response arrives at all, for example with no connection; it
                // shows the generic failure text.
                Constants.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mContext);
            }
        });
    }

    /*****************************
     * Google Login Init
     *****************************/
    private void googlePreInit() {
        // Asks Google for an ID token for the web client id, which firebaseAuthWithGoogle turns
        // into a Firebase credential, and for the email address.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removal in onStop, so the listener is attached only while the activity is
        // started.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Turns the Google ID token into a Firebase credential and starts the Firebase sign-in.
        // The result is not checked, and nothing waits for it: signOut runs at once, so the next
        // Google sign-in starts from a signed-out client.
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    //does nothing
                }
            }
        });
        signOut();
    }

    /*****************************
     * show subscription dialog
     *****************************/

    public void showBroadcasrPayment(String userType) {
        // Shows the subscription offer when the server reports payment_status "false". Lawyer and
        // bail bondsman users get type-specific text; any other type keeps the layout's default
        // text. The dialog cannot be cancelled, and this activity stays open under it and under
        // any billing screen it starts.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_payment);
        TextView premiumButton = (TextView) dialog.findViewById(R.id.premiumButton),
                basicButton = (TextView) dialog.findViewById(R.id.basicButton),
                noThanks = (TextView) dialog.findViewById(R.id.noThanks),
                basicText = (TextView) dialog.findViewById(R.id.basicText),
                premiumText = (TextView) dialog.findViewById(R.id.premiumText);

        if (userType.equals("lawyer")) {
            premiumText.setText(getResources().getString(R.string.lawyer_premium_dialog));
            basicText.setText(getResources().getString(R.string.lawyer_basic_dialog));
        } else if (userType.equals("bail bondsman")) {
            premiumText.setText(getResources().getString(R.string.bail_premium_dialog));
            basicText.setText(getResources().getString(R.string.bail_basic_dialog));
        }

        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Premium and basic differ only in the subscription_type extra that
                // InAppBillingActivity receives; "INAPP" is "subscription" in both.
                Intent inapp = new Intent(mContext, InAppBillingActivity.class);
                inapp.putExtra("INAPP", "subscription");
                inapp.putExtra("subscription_type", "premium");
                startActivity(inapp);
            }
        });

        basicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent inapp = new Intent(mContext, InAppBillingActivity.class);
                inapp.putExtra("INAPP", "subscription");
                inapp.putExtra("subscription_type", "basic");
                startActivity(inapp);
            }
        });

        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No Thanks only closes the dialog, so the user stays on the login screen with the
                // profile already saved by parseData.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void signOut() {
        // Signs out of the Google client built in googlePreInit; it relies on onCreate having
        // created mGoogleApiClient.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed Google Play services connection is logged and shows a short toast; sign-in is
        // not retried.
        Log.e(getClass().getName(), "onConnectionFailed:" + connectionResult);
        Toast.makeText(mContext, "GOOGLE", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each result by request code: RC_SIGN_IN to the Google branch, 140 to the Twitter
        // client, 0 to a toast, and everything else to the Facebook callback manager. A Facebook
        // login result reaches its callback only because its code is none of those three.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // An unsuccessful Google result falls through without a message to the user.
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                // Each profile field is copied only when non-null; a missing field keeps the value
                // from an earlier attempt, which may still be null.
                if (account != null) {
                    if (account.getDisplayName() != null) {
                        userNameStr = account.getDisplayName();
                        // Same split as the other providers: "Grace Brewster Hopper" gives "Grace"
                        // and "Brewster Hopper".
                        String arr[] = userNameStr.split("\\s+", 2);
                        firstNameStr = arr[0];
                        lastNameStr = arr.length > 1 ? arr[1] : "";
                    }
                    if (account.getId() != null) {
                        userIdStr = account.getId();
                    }
                    if (account.getEmail() != null) {
                        emailIdStr = account.getEmail();
                    }
                    if (account.getPhotoUrl() != null) {
                        profileLinkStr = account.getPhotoUrl().toString();
                    }
                    // Firebase sign-in starts here, but SocialAPI below is called at once without
                    // waiting for it.
                    firebaseAuthWithGoogle(account);
                }

                // Google sign-ins are sent with the social type "gmail"; SocialAPI runs even when
                // the account is null, using whatever the fields already hold.
                userSocialTypeStr = "gmail";
                SocialAPI(userTypeStr, userSocialTypeStr, firstNameStr, lastNameStr, emailIdStr, profileLinkStr, userIdStr);
            }
        } else if (requestCode == 140) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 0) {
            Toast.makeText(mContext, "GOOGLE", Toast.LENGTH_SHORT).show();
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*****************************
     * Call Sign in Intent
     *****************************/
    private void googleSignIn() {
        // Needs mGoogleApiClient from googlePreInit; the chosen account comes back to
        // onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /*****************************
     * Init for Login
     *****************************/
    private void initForLogin() {
        // Only the Google client is built here; Facebook and Twitter are set up elsewhere in
        // onCreate.
        googlePreInit();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Connection events from the Google client are only logged.
        Log.e(TAG, "onConnected: " + bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "onConnectionSuspended: " + i);
    }



    public void SocialAPI(final String userType, final String userSocialType, final String firstName, final String lastName, final String emailId, final String profileLink, final String userId) {
        // Sends the social profile gathered by a provider flow to the backend's social login. It
        // reads the Firebase token the same way loginAPI does, then handles the reply the same
        // way. The differences are the progress text and that exceptions go to Log.e instead of
        // ExceptionHandler.
        TimeZone tz = TimeZone.getDefault();

        deviceToken = FirebaseInstanceId.getInstance().getToken();

        if (deviceToken == null) {
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        }
        Api api = ApiFactory.getClient(mContext).create(Api.class);
        HashMap<String, String> map = new HashMap<>();
        // Parameter names map to the backend's fields: the provider's user id goes as source_id,
        // the picture link as profile_picture, and the type chosen in the dialog as user_type.
        map.put("user_type", userType);
        map.put("type", userSocialType);
        map.put("firstname", firstName);
        map.put("lastname", lastName);
        map.put("email", emailId);
        map.put("profile_picture", profileLink);
        map.put("source_id", userId);
        map.put("device_id", deviceToken);
        map.put("device_type", "android");
        map.put("timezone", tz.getID());

        // The progress dialog is shown before the call is queued and hidden first in both
        // callbacks below.
        final Call<ResponseBody> call = api.social_login(map);
        Constants.showProgressDialog(mContext, "Loading..");
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Constants.hideProgressDialog();
                try {
                    // Same branching as loginAPI: only 200 with success "true" reaches parseData,
                    // and success "false" shows the server's message.
                    if (response.isSuccessful() && response.code() == 200) {
                        String output = ErrorUtils.getResponseBody(response);
                        JSONObject obj = new JSONObject(output);
                        if (obj.optString("success").equalsIgnoreCase("true")) {
                            parseData(obj);
                        } else if (obj.optString("success").equalsIgnoreCase("false")) {
                            Constants.showFalseMessage(obj, mContext);
                        }
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403
                            || response.code() == 404 || response.code() == 401) {
                        Constants.showToastAlert(ErrorUtils.getHtttpCodeError(response.code()), mContext);
                    } else {
                        String responseStr = ErrorUtils.getResponseBody(response);
                        JSONObject jObj = new JSONObject(responseStr);
                        Constants.showToastAlert(ErrorUtils.checkJosnErrorBody(jObj), mContext);
                    }
                } catch (Exception e) {
                    // A parse failure here, or an exception thrown in parseData, is logged without
                    // telling the user.
                    Log.e(TAG, "failure: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Constants.hideProgressDialog();
                Constants.showToastAlert(ErrorUtils.getString(R.string.failled), mContext);
            }
        });
    }

    public void parseData(JSONObject obj) {
        // Reads the "data" object of a successful reply. Every optString returns an empty string
        // for a missing key, but a missing "data" object makes the first optString throw, and the
        // caller's catch handles it.
        Log.e("RaldaTix", "onResponse:" + obj.optString("success"));

        JSONObject data = obj.optJSONObject("data");
        String id = data.optString("id");
        String type = data.optString("type");
        // The server's user_type replaces the type chosen in the dialog, and this value, not the
        // dialog choice, drives the routing below.
        userTypeStr = data.optString("user_type");
        String profilePicture = data.optString("profile_picture");
        String firstName = data.optString("first_name");
        String lastName = data.optString("last_name");
        String ethnicity = data.optString("ethnicity");
        String gender = data.optString("gender");
        String businessName = data.optString("business_name");
        String city = data.optString("cityName");
        String state = data.optString("stateName");
        String zipcode = data.optString("zipcode");
        String verifiedEmail = data.optString("verified_email");
        String phone = data.optString("phone");
        String email = data.optString("email");
        String tittle = data.optString("title");
        String about = data.optString("about");
        String status = data.optString("status");
        String otpCode = data.optString("otp_Code");
        String createdAt = data.optString("created_at");
        String updatedAt = data.optString("updated_at");
        String access = data.optString("access_token");
        String profileStatus = data.optString("profile_status");
        String paymentStatus = data.optString("payment_status");
        String broadcastStatus = data.optString("broadcast_status");
        String purchaseToken = data.optString("purchase_token");
        String subscriptionType = data.optString("subscription_type");
        String broadcastPurchaseToken = data.optString("broadcast_purchase_token");

        // Every field is saved to appPreference before any routing, so the next screens read the
        // profile from there. The stored keys are mostly the server's names, except
        // verified_email, which is stored as "is_email", and cityName and stateName, which are
        // stored as "city" and "state".
        appPreference.setString("id", id);
        appPreference.setString("profile_status", profileStatus);
        appPreference.setString("type", type);
        appPreference.setString("user_type", userTypeStr);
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
        appPreference.setString("is_email", verifiedEmail);
        appPreference.setString("access_token", access);
        appPreference.setString("payment_status", paymentStatus);
        appPreference.setString("broadcast_status", broadcastStatus);
        appPreference.setString("purchase_token", purchaseToken);
        appPreference.setString("subscription_type", subscriptionType);
        appPreference.setString("broadcast_purchase_token", broadcastPurchaseToken);

        // Routing order: an unverified email (exactly "false") goes to email verification and
        // closes this screen. Otherwise payment_status "false" shows the subscription dialog and
        // keeps this screen. Otherwise the user type decides, so a value of "" counts as neither
        // "false" nor unverified.
        if (verifiedEmail.equals("false")) {
            Intent intentEmailVer = new Intent(mContext, EmailVerificationActivity.class);
            intentEmailVer.putExtra("email", email);
            startActivity(intentEmailVer);
            finish();
        } else {
            if (appPreference.getString("payment_status").equals("false")) {
                showBroadcasrPayment(userTypeStr);
            } else {
                // The user_type string picks the home screen: "citizen" and "lawyer" have their
                // own branches, and every other value, including "" and "bail bondsman", goes to
                // the bail bondsman branch.
                switch (userTypeStr) {
                    case "citizen":
                        // profile_status "yes" opens the citizen menu; any other value opens
                        // profile editing with come_from_edit set to "success". Both branches
                        // finish this screen.
                        if (appPreference.getString("profile_status").equals("yes")) {
                            Intent intent = new Intent(mContext, MenuScreen.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(mContext, EditProfileCitizenActivity.class);
                            intent.putExtra("come_from_edit", "success");
                            startActivity(intent);
                            finish();
                        }
                        break;

                    case "lawyer":
                        //******************* check the type of subscription *******************//
                        if (subscriptionType.equals("premium")) {
                            appPreference.setString("broadcast_status", "true");
                        } else
                            appPreference.setString("broadcast_status", broadcastStatus);

                        // profile_status "yes" opens the lawyer menu, and any other value opens
                        // lawyer profile editing; both branches finish this screen.
                        if (appPreference.getString("profile_status").equals("yes")) {
                            Intent intent = new Intent(mContext, MenuLawyerScreen.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(mContext, EditProfileLawyerActivity.class);
                            intent.putExtra("come_from_edit", "success");
                            startActivity(intent);
                            finish();
                        }
                        break;
                    default:
                        //******************* check the type of subscription *******************//
                        if (subscriptionType.equals("premium")) {
                            appPreference.setString("broadcast_status", "true");
                        } else
                            appPreference.setString("broadcast_status", broadcastStatus);

                        // profile_status "yes" opens the bail bondsman menu, and any other value
                        // opens bail bondsman profile editing. For example, user_type "" with
                        // profile_status "no" lands on EditProfileBailBondActivity.
                        if (appPreference.getString("profile_status").equals("yes")) {
                            Intent intent = new Intent(mContext, MenuBailBondScreen.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(mContext, EditProfileBailBondActivity.class);
                            intent.putExtra("come_from_edit", "success");
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
            }
        }
    }
}
