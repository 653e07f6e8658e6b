// Stand-in for a Firebase Auth exception (not served by any registry): sign-in too old for this change.
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {

    public FirebaseAuthRecentLoginRequiredException(String code, String message) {
        super(code, message);
    }
}
