/* Stand-in for Facebook's FacebookCallback: the outcome of the stand-in login (see login.LoginManager). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
