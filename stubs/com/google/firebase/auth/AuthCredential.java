// Stand-in for Firebase Auth's credential (not served by any registry): provider id and secrets.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    // Email and password, or the provider's token.
    final String first;
    final String second;

    AuthCredential(String provider, String first, String second) {
        this.provider = provider;
        this.first = first;
        this.second = second;
    }
}
