/* Stand-in for Facebook Login's LoginManager: no Facebook here; it signs in the account a run or test sets.
 *
 * Sign-in stand-in setting, shared by the Facebook, Google (Auth.GoogleSignInApi) and Twitter (TwitterAuthClient)
 * stand-ins: the app's SharedPreferences file "sign_in_stand_in", string keys
 *   "id" (account id), "name" (display name), "email", "picture" (profile picture URL; Google and Twitter).
 * There are no defaults: without "id" the sign-in does not happen (Facebook onCancel, Google an unsuccessful
 * GoogleSignInResult, Twitter failure). */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /* The stand-in keeps no session, so there is nothing to sign out of. */
    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /* The outcome is posted to the main looper, so a callback registered right after this call receives it. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences account = activity.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE);
        final String id = account.getString("id", null);
        final AccessToken token = id == null ? null : new AccessToken(UUID.randomUUID().toString(), id,
                account.getString("name", null), account.getString("email", null));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
