/* Stand-in for Play services' Google sign-in (Auth.GoogleSignInApi): no Google account service here.
 * getSignInIntent reads the stand-in account from the client's context (SharedPreferences "sign_in_stand_in",
 * keys documented in com.facebook.login.LoginManager) and carries it as extras; no activity answers it, so a run
 * or test delivers the result by handing the started intent back as the result data, e.g. under Robolectric
 *   shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, intent);
 * getSignInResultFromIntent reads the extras back; no account set (or no data) gives an unsuccessful result. */
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.UUID;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            SharedPreferences account = client.getContext().getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE);
            Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
            if (account.getString("id", null) != null) {
                intent.putExtra("id", account.getString("id", null)).putExtra("name", account.getString("name", null))
                        .putExtra("email", account.getString("email", null)).putExtra("picture", account.getString("picture", null))
                        .putExtra("id_token", UUID.randomUUID().toString());
            }
            return intent;
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            return new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id, data.getStringExtra("name"),
                    data.getStringExtra("email"), data.getStringExtra("picture"), data.getStringExtra("id_token")));
        }

        /* The stand-in keeps no Google session, so there is nothing to sign out of. */
        public void signOut(GoogleApiClient client) {
        }
    }
}
