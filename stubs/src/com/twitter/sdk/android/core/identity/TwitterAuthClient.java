/* Stand-in for Twitter Kit's TwitterAuthClient: no Twitter here; authorize signs in the account set in the app's
 * SharedPreferences "sign_in_stand_in" (keys documented in com.facebook.login.LoginManager) and answers on the main
 * looper; without an "id" it fails, and requestEmail fails when the account has no "email". */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        SharedPreferences account = activity.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE);
        String id = account.getString("id", null);
        TwitterSession session = id == null ? null : new TwitterSession(id, account.getString("name", null),
                account.getString("email", null), account.getString("picture", null));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (session == null) {
                callback.failure(new TwitterException("No account is set for the sign-in stand-in"));
            } else {
                callback.success(new Result<>(session));
            }
        });
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (session.email == null) {
                callback.failure(new TwitterException("The account has no email"));
            } else {
                callback.success(new Result<>(session.email));
            }
        });
    }

    /* The stand-in starts no activity, so no result comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
