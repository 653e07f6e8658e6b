package com.eldetec.findnow.numberfinderapp.auth;

/**
 * Sign-in state changes reported by AuthManager.
 */
public interface AuthService {

    interface Listener {
        void onSignedIn(String uid);

        void onSignedOut();
    }
}
