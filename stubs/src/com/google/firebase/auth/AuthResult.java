/* Stand-in for Firebase Auth's AuthResult: the caller only checks whether the sign-in Task succeeded. */
package com.google.firebase.auth;

public interface AuthResult {
}
