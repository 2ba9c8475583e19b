/* Stand-in for Twitter Kit's TwitterSession: the signed-in stand-in account (see identity.TwitterAuthClient). */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final String userId;
    /* Read by the stand-ins (requestEmail, verifyCredentials); null where the setting has none. */
    public final String name, email, picture;

    public TwitterSession(String userId, String name, String email, String picture) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.picture = picture;
    }

    public String getUserId() {
        return userId;
    }
}
