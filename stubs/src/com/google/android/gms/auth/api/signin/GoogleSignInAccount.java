/* Stand-in for Play services' GoogleSignInAccount: the stand-in account (see com.google.android.gms.auth.api.Auth). */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id, displayName, email, photoUrl, idToken;

    /**
     * Public here; Play services gives this class no public constructor.
     */
    public GoogleSignInAccount(String id, String displayName, String email, String photoUrl, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getIdToken() {
        return idToken;
    }
}
