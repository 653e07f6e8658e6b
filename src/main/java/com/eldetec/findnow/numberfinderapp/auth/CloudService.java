/*
 * Gives the app one entry point to Firebase sign-in, account management, contact backups and
 * remote config. init creates the helpers, so it must run before any method other than isOffline,
 * because the helper fields are null until then. Most account and backup calls check connectivity
 * first and sign-in state second. If a check fails, they return an already-completed task with a
 * failure Result instead of contacting Firebase; otherwise they delegate to AuthManager or
 * BackupManager.
 */
package com.eldetec.findnow.numberfinderapp.auth;

import android.content.Context;
import android.net.ConnectivityManager;

import com.eldetec.findnow.numberfinderapp.model.ContactBuilder;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;

public class CloudService {

    private BackupManager backup;
    private FeedbackStore feedback;
    private RemoteConfigHelper remoteConfig;

    public CloudService(Context context) {
        this.context = context;
    }

    /**
     * getLoginType reports one of these values, passed through from AuthManager.
     */
    public enum LoginProvider {
        UNDEFINED, EMAIL_PASSWORD, GOOGLE, FACEBOOK, ANONYMOUS
    }

    public interface Listener {
        void onSuccess();

        void onError(String error);
    }

    /**
     * auth and database are set first because every helper constructor takes them, or this
     * service.
     */
    public void init() {
        auth = FirebaseAuth.getInstance();
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();

        authHelper = new AuthManager(auth, database);
        // Nothing in the app listens for sign-in changes; callers ask isLoggedIn instead.
        authHelper.attachAuthListener(null);

        // Setup storage helper
        backup = new BackupManager(auth, database);
        backup.configureStorage();

        // Setup remote config helper
        remoteConfig = new RemoteConfigHelper(this);
        // Returns before the fetch completes, so the remote-config getters below return the
        // defaults until fetched values are activated.
        remoteConfig.fetchConfig();

        // Setup feedback store
        feedback = new FeedbackStore(auth, database);
        feedback.initFeedbackRef();
    }

    // Internal Variables
    private Context context;

    private AuthManager authHelper;
    private FirebaseAuth auth;
    private com.google.firebase.database.DatabaseReference database;

    /**
     * Connectivity is checked before sign-in state, so a signed-in user who is offline gets
     * ERR_OFFLINE. A signed-in user must call logout before signing in again.
     */
    public com.google.android.gms.tasks.Task<Result<String>> login(String email, String password) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_ALREADY_LOGGED_IN));
        }

        return authHelper.signIn(email, password);
    }

    /**
     * Uses the same guards as login.
     */
    public com.google.android.gms.tasks.Task<Result<String>> register(String email, String password) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_ALREADY_LOGGED_IN));
        }

        return authHelper.createAccount(email, password);
    }

    /**
     * Sending a reset is only allowed while signed out.
     */
    public com.google.android.gms.tasks.Task<Result<Void>> sendPasswordReset(String email) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_ALREADY_LOGGED_IN));
        }

        return authHelper.sendPasswordReset(email);
    }

    /**
     * Uses the same guards as login, then signs in with an ID token.
     */
    public com.google.android.gms.tasks.Task<Result<String>> signInWithIdToken(String idToken) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_ALREADY_LOGGED_IN));
        }

        return authHelper.signInWithIdToken(idToken);
    }

    /**
     * Uses the same guards as login; the token is passed to AuthManager.signInWithAccessToken.
     */
    public com.google.android.gms.tasks.Task<Result<String>> signInWithToken(String token) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_ALREADY_LOGGED_IN));
        }

        return authHelper.signInWithAccessToken(token);
    }

    /**
     * Not guarded: it is not checked here whether the device is offline or a user is signed in.
     */
    public void logout() {
        auth.signOut();
    }

    public boolean isLoggedIn() {
        return authHelper.isSignedIn();
    }

    /**
     * A missing ConnectivityManager or no active network counts as offline; a network that is
     * still connecting counts as online.
     */
    public boolean isOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null || cm.getActiveNetworkInfo() == null
                || !cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public LoginProvider getLoginType() {
        return authHelper.getLoginType();
    }

    public String getUserId() {
        return authHelper.getUserId();
    }

    public String getUserEmail() {
        return authHelper.getEmail();
    }

    public String getUserName() {
        return authHelper.getDisplayName();
    }

    /**
     * Only sign-in is checked, not connectivity, so an offline request still reaches AuthManager.
     */
    public com.google.android.gms.tasks.Task<Result<ContactBuilder>> getProfile() {
        if (isLoggedIn()) {
            return authHelper.loadUserProfile();
        } else {
            return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
        }
    }

    public com.google.android.gms.tasks.Task<Result<Void>> saveProfile(ContactBuilder profile) {
        if (isLoggedIn()) {
            return authHelper.saveUserProfile(profile);
        } else {
            return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
        }
    }

    /**
     * Uses the inverse of the login guard: a signed-out caller gets ERR_AUTH_NOT_LOGGED_IN.
     */
    public com.google.android.gms.tasks.Task<Result<Void>> updatePassword(String newPassword) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return authHelper.updatePassword(newPassword);
        }

        return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Uses the same guards as updatePassword; the delete itself is done by AuthManager.deleteUser.
     */
    public com.google.android.gms.tasks.Task<Result<Void>> deleteAccount() {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return authHelper.deleteUser();
        } else {
            return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
        }
    }

    public com.google.android.gms.tasks.Task<Result<Void>> updateEmail(String newEmail) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return authHelper.updateEmail(newEmail);
        }

        return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
    }

    public com.google.android.gms.tasks.Task<Result<Void>> updateDisplayName(String newDisplayName) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return authHelper.updateDisplayName(newDisplayName);
        }

        return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * The provider id is passed unchanged to AuthManager.
     */
    public com.google.android.gms.tasks.Task<Result<Void>> unlinkProvider(String providerId) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return authHelper.unlinkProvider(providerId);
        }

        return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Renew the sign-in, as deleteAccount asks after an old one; same checks as the account
     * changes above.
     */
    public com.google.android.gms.tasks.Task<Result<Void>> reauthenticate(String password) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return authHelper.reauthenticateWithPassword(password);
        }

        return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Uses the same guards as reauthenticate, with an ID token.
     */
    public com.google.android.gms.tasks.Task<Result<Void>> reauthenticateWithIdToken(String idToken) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return authHelper.reauthenticateWithIdToken(idToken);
        }

        return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Uses the same guards as reauthenticate, with an access token.
     */
    public com.google.android.gms.tasks.Task<Result<Void>> reauthenticateWithAccessToken(String accessToken) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return authHelper.reauthenticateWithAccessToken(accessToken);
        }

        return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Offline is checked first, then sign-in, as for restoreBackup. A null metadata stores no
     * custom keys.
     */
    public com.google.android.gms.tasks.Task<Result<Void>> uploadBackup(File file, BackupMetadata metadata) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return backup.uploadBackup(file, metadata == null ? new BackupMetadata() : metadata);
        }
        return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Because the metadata is null, the archive is stored without num_items, so a later
     * getNumItems on it returns -1.
     */
    public com.google.android.gms.tasks.Task<Result<Void>> uploadFile(File file) {
        return uploadBackup(file, null);
    }

    /**
     * Fetches the signed-in user's archive into the file; same checks as uploadBackup.
     */
    public com.google.android.gms.tasks.Task<Result<Void>> downloadBackup(File file) {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return backup.downloadBackup(file);
        }
        return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Fetches only the archive's metadata, not its contents; downloadBackup does that. If the user
     * has no archive, the result is ERR_STG_REMOTE_NOT_FOUND.
     */
    public com.google.android.gms.tasks.Task<Result<BackupMetadata>> restoreBackup() {
        if (isOffline()) {
            return Tasks.forResult(Result.failure(Result.Status.ERR_OFFLINE));
        }

        if (isLoggedIn()) {
            return backup.getBackupMetadata();
        } else {
            return Tasks.forResult(Result.failure(Result.Status.ERR_AUTH_NOT_LOGGED_IN));
        }
    }

    /**
     * These three getters return the remote-config defaults until fetchConfig's fetch has been
     * activated.
     */
    public int getAppVersionCode() {
        return remoteConfig.getAppVersionCode();
    }

    public boolean isAppVersionSupported() {
        return remoteConfig.isAppVersionSupported();
    }

    public boolean shouldStoreLocalOnly() {
        return remoteConfig.shouldStoreLocalOnly();
    }
}
