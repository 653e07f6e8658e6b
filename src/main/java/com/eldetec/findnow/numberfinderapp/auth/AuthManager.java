/*
 * Wraps Firebase authentication and a database reference so that each account operation returns a
 * Task whose Result carries either a value or an app Status code. Each async call is chained with
 * continueWith, and a continuation rethrows the Firebase error by type to pick the Status. Sign-in
 * state changes go to a single Listener that is held only weakly. Profile data lives under
 * users/<uid> in the database. Methods that call getCurrentUser() directly, such as saving,
 * deleting, updating and reauthenticating, need a signed-in user.
 */
package com.eldetec.findnow.numberfinderapp.auth;

import android.support.annotation.NonNull;

import com.eldetec.findnow.numberfinderapp.auth.AuthService.Listener;
import com.eldetec.findnow.numberfinderapp.auth.CloudService.LoginProvider;
import com.eldetec.findnow.numberfinderapp.auth.Result.Status;
import com.eldetec.findnow.numberfinderapp.model.ContactBuilder;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

class AuthManager {

    /**
     * Source of the current user and the target of every sign-in, account and listener call.
     */
    private FirebaseAuth auth;
    /**
     * Root reference; profiles are read and written under its "users" child, keyed by user id.
     */
    private DatabaseReference database;

    /**
     * Kept so that the next attachAuthListener call can unregister it.
     */
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * A weak reference, so registering here does not keep the listener alive; once it is
     * collected, state changes are dropped without error.
     */
    private WeakReference<Listener> listenerRef;

    public AuthManager(FirebaseAuth auth, DatabaseReference database) {
        this.auth = auth;
        this.database = database;
    }

    /**
     * Firebase calls the registered AuthStateListener when it is added and again on each sign-in
     * or sign-out, so the listener hears the current state at once and every change after it.
     */
    public void attachAuthListener(Listener listener) {
        listenerRef = new WeakReference<Listener>(listener);
        FirebaseAuth.AuthStateListener previous = authListener;
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // The weak reference is read again on each callback, because the listener may have
                // been collected since registration.
                Listener listener = listenerRef.get();
                if (listener != null) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        listener.onSignedIn(user.getUid());
                    } else {
                        listener.onSignedOut();
                    }
                }
            }
        };
        // A later call replaces the listener registered by an earlier one.
        if (previous != null) {
            auth.removeAuthStateListener(previous);
        }
        auth.addAuthStateListener(authListener);
    }

    public Task<Result<String>> createAccount(String email, String password) {
        // getResult(FirebaseAuthException.class) rethrows auth failures as that checked type so
        // they can be caught by subclass. The weak-password exception is a subclass of the
        // invalid-credentials exception, so it must be caught first, or a weak password would be
        // reported as an invalid email.
        return auth.createUserWithEmailAndPassword(email, password).continueWith(new Continuation<AuthResult, Result<String>>() {
            public Result<String> then(Task<AuthResult> task) {
                try {
                    return Result.success(task.getResult(FirebaseAuthException.class).getUser().getUid());
                }
                catch (FirebaseAuthWeakPasswordException e) {
                    // Firebase's reason text is passed along so the caller can show why the
                    // password was rejected.
                    return Result.failure(Status.ERR_AUTH_WEAK_PASSWORD, e.getReason());
                }
                catch (FirebaseAuthInvalidCredentialsException e) {
                    return Result.failure(Status.ERR_AUTH_INVALID_EMAIL);
                }
                catch (FirebaseAuthUserCollisionException e) {
                    return Result.failure(Status.ERR_AUTH_DUPLICATE_USER);
                }
                catch (Exception e) {
                    return Result.failure(Status.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }

    public Task<Result<String>> signIn(String email, String password) {
        // Signing in to an unknown or disabled account raises the invalid-user exception (no
        // user), and a bad password raises the invalid-credentials exception (wrong password).
        return auth.signInWithEmailAndPassword(email, password).continueWith(new Continuation<AuthResult, Result<String>>() {
            public Result<String> then(@NonNull Task<AuthResult> task) {
                try {
                    return Result.success(task.getResult(FirebaseAuthException.class).getUser().getUid());
                }
                catch (FirebaseAuthInvalidUserException e) {
                    return Result.failure(Status.ERR_AUTH_NO_USER);
                }
                catch (FirebaseAuthInvalidCredentialsException e) {
                    return Result.failure(Status.ERR_AUTH_WRONG_PASSWORD);
                }
                catch (Exception e) {
                    return Result.failure(Status.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }

    /**
     * Google sign-in uses only the ID token, so the access token argument is null.
     */
    public Task<Result<String>> signInWithIdToken(String idToken) {
        final AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        return signInWithCredential(credential);
    }

    /**
     * Facebook sign-in uses the access token alone.
     */
    public Task<Result<String>> signInWithAccessToken(String accessToken) {
        final AuthCredential credential = FacebookAuthProvider.getCredential(accessToken);
        return signInWithCredential(credential);
    }

    /**
     * Shared by both token paths. The collision case means the account's email is already
     * registered with a different sign-in method.
     */
    Task<Result<String>> signInWithCredential(AuthCredential credential) {
        return auth.signInWithCredential(credential).continueWith(new Continuation<AuthResult, Result<String>>() {
            public Result<String> then(@NonNull Task<AuthResult> task) {
                try {
                    return Result.success(task.getResult(FirebaseAuthException.class).getUser().getUid());
                }
                catch (FirebaseAuthInvalidUserException e) {
                    return Result.failure(Status.ERR_AUTH_DISABLED);
                }
                catch (FirebaseAuthInvalidCredentialsException e) {
                    return Result.failure(Status.ERR_AUTH_INVALID_TOKEN);
                }
                catch (FirebaseAuthUserCollisionException e) {
                    return Result.failure(Status.ERR_AUTH_DUPLICATE_USER);
                }
                catch (Exception e) {
                    return Result.failure(Status.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }

    public boolean isSignedIn() {
        return auth.getCurrentUser() != null;
    }

    /**
     * Returns null when signed out; getCurrentUser() is read twice so a sign-out between the reads
     * is not guarded against.
     */
    public String getUserId() {
        return auth.getCurrentUser() == null ? null : auth.getCurrentUser().getUid();
    }

    /**
     * Returns UNDEFINED when signed out and ANONYMOUS for anonymous users. Otherwise it walks
     * every linked provider, and the last recognised one wins: a user linked to email and then
     * Google is reported as GOOGLE. Provider IDs it does not recognise leave the value unchanged.
     */
    public LoginProvider getLoginType() {
        LoginProvider type = LoginProvider.UNDEFINED;
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            return type;
        }
        if (user.isAnonymous()) {
            return LoginProvider.ANONYMOUS;
        }
        Iterator<? extends UserInfo> providerInfo = user.getProviderData().iterator();
        while (providerInfo.hasNext()) {
            String providerId = providerInfo.next().getProviderId();
            if (providerId.equals(EmailAuthProvider.PROVIDER_ID)) {
                type = LoginProvider.EMAIL_PASSWORD;
            }
            else
            if (providerId.equals(FacebookAuthProvider.PROVIDER_ID)) {
                type = LoginProvider.FACEBOOK;
            }
            else
            if (providerId.equals(GoogleAuthProvider.PROVIDER_ID)) {
                type = LoginProvider.GOOGLE;
            }
        }
        return type;
    }

    public String getEmail() {
        return auth.getCurrentUser() != null ? auth.getCurrentUser().getEmail() : null;
    }

    public String getDisplayName() {
        return auth.getCurrentUser() != null ? auth.getCurrentUser().getDisplayName() : null;
    }

    /**
     * Reads the current user's node once through DatabaseOnceListener and wraps the returned map
     * in a ContactBuilder. A failed read passes its Status through unchanged.
     */
    public Task<Result<ContactBuilder>> loadUserProfile() {
        return new DatabaseOnceListener<Map<String, Object>>(database.child("users").child(getUserId())).fetch().continueWith(new Continuation<Result<Map<String, Object>>, Result<ContactBuilder>>() {
            @Override
            public Result<ContactBuilder> then(@NonNull Task<Result<Map<String, Object>>> task) {
                Result<Map<String, Object>> result = task.getResult();
                if (result.isSuccess()) {
                    return Result.success(new ContactBuilder(result.getValue()));
                }
                return Result.failure(result.getStatus());
            }
        });
    }

    public Task<Result<Void>> saveUserProfile(ContactBuilder profile) {
        // updateChildren merges only the keys in profile.getValues(), so other children already
        // stored under the user's node are kept.
        return database.child("users").child(auth.getCurrentUser().getUid()).updateChildren(profile.getValues()).continueWith(new Continuation<Void, Result<Void>>() {
            public Result<Void> then(Task<Void> task) {
                try {
                    task.getResult();
                    return Result.success(null);
                } catch (Exception e) {
                    // A failed write defaults to ERR_DB_WRITE_FAILED, and the database error code
                    // narrows it. For example, PERMISSION_DENIED gives ERR_DB_PERMISSION_DENIED,
                    // while NETWORK_ERROR and DISCONNECTED both give ERR_DB_NETWORK_FAILURE. Any
                    // other code keeps the default.
                    Status status = Status.ERR_DB_WRITE_FAILED;
                    int code = DatabaseError.fromException(task.getException()).getCode();
                    switch (code) {
                        case DatabaseError.PERMISSION_DENIED:
                            status = Status.ERR_DB_PERMISSION_DENIED;
                            break;
                        case DatabaseError.NETWORK_ERROR:
                        case DatabaseError.DISCONNECTED:
                            status = Status.ERR_DB_NETWORK_FAILURE;
                            break;
                    }
                    return Result.failure(status);
                }
            }
        });
    }

    /**
     * An email with no account gives ERR_AUTH_NO_USER, and all other failures give
     * ERR_AUTH_UNKNOWN.
     */
    public Task<Result<Void>> sendPasswordReset(String email) {
        return auth.sendPasswordResetEmail(email).continueWith(new Continuation<Void, Result<Void>>() {
            public Result<Void> then(@NonNull Task<Void> task) {
                try {
                    task.getResult(FirebaseAuthException.class);
                    return Result.success(null);
                }
                catch (FirebaseAuthInvalidUserException e) {
                    return Result.failure(Status.ERR_AUTH_NO_USER);
                }
                catch (Exception e) {
                    return Result.failure(Status.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }

    public Task<Result<Void>> deleteUser() {
       // Deletes only the auth account; the users/<uid> database node is not touched here.
       return auth.getCurrentUser().delete().continueWith(new Continuation<Void, Result<Void>>() {
            public Result<Void> then(@NonNull Task<Void> task) {
                try {
                    task.getResult(FirebaseAuthException.class);
                    return Result.success(null);
                }
                catch (FirebaseAuthRecentLoginRequiredException e) {
                    return Result.failure(Status.ERR_AUTH_REAUTHENTICATE);
                }
                catch (Exception e) {
                    // Every failure, the recent-login case or any other, is reported as
                    // ERR_AUTH_REAUTHENTICATE; the stack trace is printed only in debug builds.
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                    return Result.failure(Status.ERR_AUTH_REAUTHENTICATE);
                }
            }
        });
    }

    /**
     * These change the signed-in user's account, so a signed-in user is required. Firebase asks
     * for a recent sign-in first, reported as ERR_AUTH_REAUTHENTICATE.
     */
    public Task<Result<Void>> updatePassword(String password) {
        return toAccountResult(auth.getCurrentUser().updatePassword(password));
    }

    public Task<Result<Void>> updateEmail(String email) {
        return toAccountResult(auth.getCurrentUser().updateEmail(email));
    }

    public Task<Result<Void>> updateDisplayName(String name) {
        // Only the display name is set on the request, so the photo and other profile fields are
        // left as they are.
        UserProfileChangeRequest request = new UserProfileChangeRequest.Builder().setDisplayName(name).build();
        return toAccountResult(auth.getCurrentUser().updateProfile(request));
    }

    public Task<Result<Void>> unlinkProvider(String providerId) {
        // unlink yields a Task<AuthResult> rather than Task<Void>, which is why toAccountResult is
        // generic.
        return toAccountResult(auth.getCurrentUser().unlink(providerId));
    }

    /**
     * One error mapping shared by the password, email, display-name and unlink changes. The
     * weak-password case is caught before its superclass, invalid credentials, which is reported
     * as an invalid email.
     */
    private <T> Task<Result<Void>> toAccountResult(Task<T> change) {
        return change.continueWith(new Continuation<T, Result<Void>>() {
            @Override
            public Result<Void> then(@NonNull Task<T> task) {
                try {
                    task.getResult(FirebaseAuthException.class);
                    return Result.success(null);
                }
                catch (FirebaseAuthRecentLoginRequiredException e) {
                    return Result.failure(Status.ERR_AUTH_REAUTHENTICATE);
                }
                catch (FirebaseAuthWeakPasswordException e) {
                    return Result.failure(Status.ERR_AUTH_WEAK_PASSWORD, e.getReason());
                }
                catch (FirebaseAuthInvalidCredentialsException e) {
                    return Result.failure(Status.ERR_AUTH_INVALID_EMAIL);
                }
                catch (FirebaseAuthUserCollisionException e) {
                    return Result.failure(Status.ERR_AUTH_DUPLICATE_USER);
                }
                catch (Exception e) {
                    return Result.failure(Status.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }

    /**
     * Confirms the current user's identity again with a fresh credential, so that a later account
     * change that needs a recent sign-in can succeed. A disabled or removed account gives
     * ERR_AUTH_DISABLED, and a rejected credential gives ERR_AUTH_INVALID_TOKEN.
     */
    private Task<Result<Void>> reauthenticate(AuthCredential credential) {
        return auth.getCurrentUser().reauthenticate(credential).continueWith(new Continuation<Void, Result<Void>>() {
            @Override
            public Result<Void> then(@NonNull Task<Void> task) {
                try {
                    task.getResult(FirebaseAuthException.class);
                    return Result.success(null);
                }
                catch (FirebaseAuthInvalidUserException e) {
                    return Result.failure(Status.ERR_AUTH_DISABLED);
                }
                catch (FirebaseAuthInvalidCredentialsException e) {
                    return Result.failure(Status.ERR_AUTH_INVALID_TOKEN);
                }
                catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                    return Result.failure(Status.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }

    public Task<Result<Void>> reauthenticateWithPassword(String password) {
        // The email comes from the signed-in user, so the caller supplies only the password.
        AuthCredential credential = EmailAuthProvider.getCredential(auth.getCurrentUser().getEmail(), password);
        return reauthenticate(credential);
    }

    public Task<Result<Void>> reauthenticateWithIdToken(String idToken) {
        // As for sign-in, Google uses the ID token with no access token.
        final AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        return reauthenticate(credential);
    }

    public Task<Result<Void>> reauthenticateWithAccessToken(String accessToken) {
        final AuthCredential credential = FacebookAuthProvider.getCredential(accessToken);
        return reauthenticate(credential);
    }
}
