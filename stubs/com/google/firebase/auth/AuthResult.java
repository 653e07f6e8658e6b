// Stand-in for Firebase Auth's sign-in result (not served by any registry).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
