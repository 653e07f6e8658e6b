// Stand-in for Firebase Auth's signed-in user (not served by any registry): one in-memory account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One in-memory account whose changes apply at once and return tasks that have already finished,
 * unlike Firebase, which sends them to its servers. Here delete, updatePassword and updateEmail
 * compare the local clock with lastSignInMillis, which is set by sign-in or reauthenticate.
 */
public class FirebaseUser {

    // Firebase asks for a fresh sign-in before sensitive changes after this long.
    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000L;

    private final String uid;
    String email;
    private String displayName;
    String password;
    final Set<String> providers = new LinkedHashSet<>();
    long lastSignInMillis;

    FirebaseUser(String uid, String email, String displayName, String password, String providerId) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.password = password;
        providers.add(providerId);
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        // The stand-in has no anonymous sign-in.
        return false;
    }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        for (final String providerId : providers) {
            data.add(new UserInfo() {
                @Override
                public String getProviderId() {
                    return providerId;
                }
            });
        }
        return data;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> delete() {
        if (System.currentTimeMillis() - lastSignInMillis > RECENT_LOGIN_MILLIS) {
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException(
                    "ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication."));
        }
        FirebaseAuth.getInstance().removeUser(this);
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String password) {
        if (System.currentTimeMillis() - lastSignInMillis > RECENT_LOGIN_MILLIS) {
            return Tasks.forException(recentLoginRequired());
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid.", "Password should be at least 6 characters"));
        }
        this.password = password;
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String email) {
        if (System.currentTimeMillis() - lastSignInMillis > RECENT_LOGIN_MILLIS) {
            return Tasks.forException(recentLoginRequired());
        }
        return FirebaseAuth.getInstance().changeEmail(this, email);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.getDisplayName();
        return Tasks.forResult(null);
    }

    public Task<AuthResult> unlink(String providerId) {
        if (!providers.remove(providerId)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER",
                    "User was not linked to an account with the given provider."));
        }
        if (EmailAuthProvider.PROVIDER_ID.equals(providerId)) {
            password = null;
        }
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return FirebaseUser.this;
            }
        });
    }

    private static FirebaseAuthException recentLoginRequired() {
        return new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                "This operation is sensitive and requires recent authentication.");
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        FirebaseUser user;
        try {
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                user = FirebaseAuth.getInstance().checkPassword(credential.first, credential.second);
            } else {
                user = FirebaseAuth.getInstance().checkToken(credential);
            }
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        if (user != this) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                    "The supplied credentials do not correspond to the previously signed in user."));
        }
        lastSignInMillis = System.currentTimeMillis();
        return Tasks.forResult(null);
    }
}
