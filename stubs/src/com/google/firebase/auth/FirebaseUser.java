/* Stand-in for Firebase Auth's FirebaseUser: the user FirebaseAuth's stand-in signed in. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
