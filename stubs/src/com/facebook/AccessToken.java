/* Stand-in for Facebook's AccessToken: a token made up at sign-in for the stand-in account (see login.LoginManager). */
package com.facebook;

public class AccessToken {
    final String token, userId, name, email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }
}
