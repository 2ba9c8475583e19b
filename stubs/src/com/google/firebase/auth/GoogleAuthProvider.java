/* Stand-in for Firebase Auth's GoogleAuthProvider: wraps the Google stand-in's id token as a credential. */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
