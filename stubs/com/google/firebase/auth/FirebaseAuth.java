// Stand-in for Firebase Auth (not served by any registry): accounts kept in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps every account in one process-wide object in memory, keyed by lower-cased email, where
 * Firebase Auth checks accounts on its servers. Each sign-up, sign-in and reset call returns a
 * task that has already succeeded or failed, where the library's tasks finish later. Google and
 * Facebook tokens work only after registerProviderToken has paired them with an account.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String[]> providerTokens = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    // Stand-in hook, not in the real SDK: makes a Google ID token or Facebook access token valid
    // for the given account, as the provider's own sign-in would.
    public synchronized void registerProviderToken(String providerId, String token, String email,
            String displayName) {
        providerTokens.put(providerId + " " + token, new String[]{email, displayName});
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (this) {
            if (!isValidEmail(email)) {
                return Tasks.forException(invalidEmail());
            }
            if (password == null || password.length() < 6) {
                return Tasks.forException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                        "The given password is invalid.", "Password should be at least 6 characters"));
            }
            if (usersByEmail.containsKey(email.toLowerCase())) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."));
            }
            user = new FirebaseUser(UUID.randomUUID().toString(), email, null, password,
                    EmailAuthProvider.PROVIDER_ID);
            usersByEmail.put(email.toLowerCase(), user);
        }
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (this) {
            try {
                user = checkPassword(email, password);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
        return signedIn(user);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            return signInWithEmailAndPassword(credential.first, credential.second);
        }
        FirebaseUser user;
        synchronized (this) {
            String[] account = providerTokens.get(credential.provider + " " + credential.first);
            if (account == null) {
                return Tasks.forException(invalidCredential());
            }
            user = usersByEmail.get(account[0].toLowerCase());
            if (user == null) {
                user = new FirebaseUser(UUID.randomUUID().toString(), account[0], account[1], null,
                        credential.provider);
                usersByEmail.put(account[0].toLowerCase(), user);
            } else if (!user.providers.contains(credential.provider)) {
                return Tasks.forException(new FirebaseAuthUserCollisionException(
                        "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL",
                        "An account already exists with the same email address but different sign-in credentials."));
            }
        }
        return signedIn(user);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!isValidEmail(email)) {
            return Tasks.forException(invalidEmail());
        }
        if (!usersByEmail.containsKey(email.toLowerCase())) {
            return Tasks.forException(noUser());
        }
        // No mail leaves this machine.
        return Tasks.forResult(null);
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    synchronized FirebaseUser checkPassword(String email, String password) throws FirebaseAuthException {
        if (!isValidEmail(email)) {
            throw invalidEmail();
        }
        FirebaseUser user = usersByEmail.get(email.toLowerCase());
        if (user == null) {
            throw noUser();
        }
        if (user.password == null || !user.password.equals(password)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password.");
        }
        return user;
    }

    synchronized FirebaseUser checkToken(AuthCredential credential) throws FirebaseAuthException {
        String[] account = providerTokens.get(credential.provider + " " + credential.first);
        FirebaseUser user = account == null ? null : usersByEmail.get(account[0].toLowerCase());
        if (user == null || !user.providers.contains(credential.provider)) {
            throw invalidCredential();
        }
        return user;
    }

    synchronized Task<Void> changeEmail(FirebaseUser user, String email) {
        if (!isValidEmail(email)) {
            return Tasks.forException(invalidEmail());
        }
        if (usersByEmail.containsKey(email.toLowerCase())) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        usersByEmail.remove(user.getEmail().toLowerCase());
        user.email = email;
        usersByEmail.put(email.toLowerCase(), user);
        return Tasks.forResult(null);
    }

    void removeUser(FirebaseUser user) {
        synchronized (this) {
            usersByEmail.remove(user.getEmail().toLowerCase());
            if (currentUser != user) {
                return;
            }
            currentUser = null;
        }
        notifyListeners();
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        synchronized (this) {
            user.lastSignInMillis = System.currentTimeMillis();
            currentUser = user;
        }
        notifyListeners();
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener listener : copy) {
            listener.onAuthStateChanged(this);
        }
    }

    private static boolean isValidEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static FirebaseAuthException invalidEmail() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                "The email address is badly formatted.");
    }

    private static FirebaseAuthException invalidCredential() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is malformed or has expired.");
    }

    private static FirebaseAuthException noUser() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier.");
    }
}
