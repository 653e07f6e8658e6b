/*
 * Drives sign-up, login, password reset and basic-info entry as a state machine whose follow-up
 * steps run inside setState. start checks login, leading either to LOGGED_IN, which loads basic
 * info, or to NEED_LOGIN_OR_SIGNUP. Public actions act only from the states they check, and
 * asynchronous repository results return through setState or handleError. Basic info is kept in
 * preferences under a per-uid key when localOnly is set, and through the repository otherwise.
 * Reaching COMPLETE persists the "info_basic" flag and the "login_status" text, which load reads
 * back during AppSession.init.
 */
package com.eldetec.findnow.numberfinderapp.repository;

import com.eldetec.findnow.numberfinderapp.auth.CloudService;
import com.eldetec.findnow.numberfinderapp.auth.Result;
import com.eldetec.findnow.numberfinderapp.model.ContactBuilder;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ProfileController {
    /**
     * Mirrors the "info_basic" preference: 1 for true, 0 for false.
     */
    private boolean basicInfoSaved;

    private WeakReference<ProfileListener> listener;
    private AppSession session;
    private CloudService repository;

    private ProfileState state;
    // -1 until set; 1 after a sign-up or when no saved info was found, 0 otherwise
    private int infoSource = -1;
    // when true, the basic info is kept in the local preferences instead of the repository
    private boolean localOnly = true;

    /**
     * Never null: replaced whole on each load or save path.
     */
    private ContactBuilder basicInfo;

    /**
     * Mirrored to the "login_status" preference as the enum name.
     */
    private AppSession.InfoStatus infoStatus = AppSession.InfoStatus.INCOMPLETE;

    public ProfileController(AppSession session) {
        this.session = session;
        this.repository = session.getRepository();
        this.state = ProfileState.INIT;
        this.basicInfo = new ContactBuilder();
    }

    public enum ProfileState {INIT, CHECKING_LOGIN, NEED_LOGIN_OR_SIGNUP, SIGNING_UP, LOGGING_IN, SIGNED_UP, LOGGED_IN, SENDING_PASSWORD_RESET_EMAIL, SENT_PASSWORD_RESET_EMAIL, NEED_PASSWORD_RESET_CONFIRMATION, CONFIRMING_PASSWORD_RESET, CONFIRMED_PASSWORD_RESET, CHECKING_BASIC_INFO, NEED_BASIC_INFO, GOT_BASIC_INFO, UPDATING_BASIC_INFO, UPDATED_BASIC_INFO, COMPLETE}


    /**
     * Loads the saved profile status.
     */
    void load() {
        basicInfoSaved = session.getPreferences().getInt("info_basic", 0) == 1;

        String infoStatusString = session.getPreferences().getString("login_status", AppSession.InfoStatus.INCOMPLETE.toString());

        // The stored text must be an InfoStatus name; setInfoStatus only writes such names.
        infoStatus = AppSession.InfoStatus.valueOf(infoStatusString);

        // Without a signed-in user, the status drops to INCOMPLETE and is persisted if it changed.
        if (!session.hasValidSession()) {
            setInfoStatus(AppSession.InfoStatus.INCOMPLETE);
        }

        // Read once here; before load runs, the field keeps its true default.
        this.localOnly = repository.shouldStoreLocalOnly();
    }

    /**
     * Logs out and resets the profile status.
     */
    void reset() {
        // Only logs out and resets the status; the state field and basicInfo keep their values.
        repository.logout();
        setInfoStatus(AppSession.InfoStatus.INCOMPLETE);
    }

    private void notifyState() {
        ProfileListener listener = this.listener.get();
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    void notifyError(Result.Status error) {
        ProfileListener listener = this.listener.get();
        if (listener != null) {
            listener.onError(error, state);
        }
    }

    /**
     * Notifies on change, then runs chained steps. A local save, for example, goes
     * UPDATING_BASIC_INFO, then UPDATED_BASIC_INFO, then COMPLETE, with three onStateChanged
     * calls, all inside saveBasicInfo.
     */
    private void setState(ProfileState state) {

        ProfileState oldState = this.state;
        this.state = state;

        if (oldState != state) {
            notifyState();
        }

        switch (state) {
            case INIT:
                checkLoginStatus();
                break;
            case SIGNED_UP:
                infoSource = 1;
                setState(ProfileState.NEED_BASIC_INFO);
                break;
            case LOGGED_IN:
                loadBasicInfo();
                break;
            case SENT_PASSWORD_RESET_EMAIL:
                setState(ProfileState.NEED_PASSWORD_RESET_CONFIRMATION);
                break;
            case CONFIRMED_PASSWORD_RESET:
                setState(ProfileState.NEED_LOGIN_OR_SIGNUP);
                break;
            case GOT_BASIC_INFO:
            case UPDATED_BASIC_INFO:
                setState(ProfileState.COMPLETE);
                break;
            case COMPLETE:
                // setBasicInfoSaved returns what it stored. Name and phone present gives
                // info_basic 1 and status COMPLETE; otherwise info_basic 0 and SKIPPED.
                if (setBasicInfoSaved(basicInfo.hasNameAndPhone()))
                    setInfoStatus(AppSession.InfoStatus.COMPLETE);
                else
                    setInfoStatus(AppSession.InfoStatus.SKIPPED);
                break;
        }
    }

    /**
     * The listener gets the in-progress state with the error, and the rollback assigns the field
     * without a notification. CHECKING_BASIC_INFO returns to LOGGED_IN without re-running
     * loadBasicInfo, since setState is not called.
     */
    private void handleError(Result.Status error) {
        notifyError(error);

        switch (state) {
            case SIGNING_UP:
                this.state = ProfileState.NEED_LOGIN_OR_SIGNUP;
                break;
            case LOGGING_IN:
                this.state = ProfileState.NEED_LOGIN_OR_SIGNUP;
                break;
            case CHECKING_BASIC_INFO:
                this.state = ProfileState.LOGGED_IN;
                break;
            case SENDING_PASSWORD_RESET_EMAIL:
                this.state = ProfileState.NEED_LOGIN_OR_SIGNUP;
                break;
            case CONFIRMING_PASSWORD_RESET:
                this.state = ProfileState.NEED_PASSWORD_RESET_CONFIRMATION;
                break;
            case UPDATING_BASIC_INFO:
                this.state = ProfileState.NEED_BASIC_INFO;
                break;

        }
    }

    private void setInfoStatus(AppSession.InfoStatus infoStatus) {

        // Writes to preferences only when the value changes.
        AppSession.InfoStatus oldStatus = this.infoStatus;
        this.infoStatus = infoStatus;

        if (oldStatus != infoStatus) {
            session.getPreferences().putString("login_status", this.infoStatus.toString());
        }
    }

    private boolean setBasicInfoSaved(boolean saved) {

        boolean oldSaved = this.basicInfoSaved;
        this.basicInfoSaved = saved;

        if (oldSaved != saved) {
            session.getPreferences().putInt("info_basic", saved ? 1 : 0);
        }

        return this.basicInfoSaved;
    }

    private ContactBuilder applyBasicInfo(ContactBuilder info) {
        // Fills name and email from the signed-in user only where the builder lacks them.
        return info.withNameIfMissing(repository.getUserName()).withEmailIfMissing(repository.getUserEmail());
    }

    private void checkLoginStatus() {
        // Synchronous, so start finishes this first branch before returning.
        if (state != ProfileState.INIT)
            return;

        if (repository.isLoggedIn())
            setState(ProfileState.LOGGED_IN);
        else
            setState(ProfileState.NEED_LOGIN_OR_SIGNUP);
    }

    private void loadBasicInfo() {
        // Reached only through setState(LOGGED_IN); the guard stops a second load while one is
        // running.
        if (state != ProfileState.LOGGED_IN)
            return;

        setState(ProfileState.CHECKING_BASIC_INFO);

        // With localOnly the info is read synchronously from preferences, so the whole state chain
        // finishes inside this call.
        if (localOnly) {

            // Records the uid with value true in the "info_uids" map, so every account that has
            // used local storage on this device stays listed.
            addUidToIndex();

            basicInfo = new ContactBuilder(session.getPreferences().getMap(getInfoKey()));

            // Nothing saved yet counts like a fresh sign-up, so infoSource is 1; found data sets
            // 0.
            if (basicInfo.isEmpty())
                infoSource = 1;
            else
                infoSource = 0;

            applyBasicInfo(basicInfo);

            if (setBasicInfoSaved(basicInfo.hasNameAndPhone()))
                setState(ProfileState.GOT_BASIC_INFO);
            else
                setState(ProfileState.NEED_BASIC_INFO);

        } else {
            // Set before the request, so getBasicInfo already returns the user's name and email
            // while the fetch is pending.
            basicInfo = applyBasicInfo(new ContactBuilder());

            repository.getProfile().addOnCompleteListener(new OnCompleteListener<Result<ContactBuilder>>() {

                @Override
                public void onComplete(Task<Result<ContactBuilder>> task) {
                    Result<ContactBuilder> getResult = task.getResult();
                    if (getResult.isSuccess()) {
                        basicInfo = getResult.getValue();

                        if (basicInfo.isEmpty())
                            infoSource = 1;
                        else
                            infoSource = 0;

                        applyBasicInfo(basicInfo);
                        if (setBasicInfoSaved(basicInfo.hasNameAndPhone()))
                            setState(ProfileState.GOT_BASIC_INFO);
                        else
                            setState(ProfileState.NEED_BASIC_INFO);
                    } else {
                        // A missing profile is treated like a new user: NEED_BASIC_INFO with
                        // infoSource 1, and no onError.
                        if (getResult.getStatus() == Result.Status.ERR_DB_DOES_NOT_EXIST) {
                            infoSource = 1;
                            setState(ProfileState.NEED_BASIC_INFO);
                        } else {
                            handleError(getResult.getStatus());
                        }
                    }
                }
            });
        }
    }

    public void setListener(ProfileListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void start() {
        setState(ProfileState.INIT);
    }

    public void signUp(final String email, String password, final ContactBuilder profile) {
        // The email is filled in before the state check, so it also reaches saveBasicInfo in the
        // NEED_BASIC_INFO branch.
        profile.withEmailIfMissing(email);

        if (state == ProfileState.NEED_LOGIN_OR_SIGNUP) {
            setState(ProfileState.SIGNING_UP);

            // Registration and the profile save chain into one task, so the final listener handles
            // both kinds of failure.
            repository.register(email, password).continueWithTask(new Continuation<Result<String>, Task<Result<Void>>>() {

                @Override
                public Task<Result<Void>> then(Task<Result<String>> loginTask) {

                    Result<String> loginResult = loginTask.getResult();

                    if (loginResult.isSuccess()) {
                        infoSource = 1;
                        basicInfo = profile;
                        // Moving to UPDATING_BASIC_INFO here makes a later save failure roll back
                        // to NEED_BASIC_INFO rather than NEED_LOGIN_OR_SIGNUP.
                        setState(ProfileState.UPDATING_BASIC_INFO);
                        // With localOnly the profile is kept locally, as saveBasicInfo keeps it.
                        if (localOnly) {
                            saveLocalInfo(profile);
                            // An already-completed task lets the final listener run the same
                            // success path as a remote save.
                            return Tasks.forResult(Result.<Void>success(null));
                        }
                        return repository.saveProfile(profile);
                    } else {
                        // A failed sign-up skips saving. Its status reaches the final callback as a
                        // failure Result, where handleError rolls SIGNING_UP back to
                        // NEED_LOGIN_OR_SIGNUP.
                        return Tasks.forResult(Result.<Void>failure(loginResult.getStatus()));
                    }
                }
            }).addOnCompleteListener(new OnCompleteListener<Result<Void>>() {

                @Override
                public void onComplete(Task<Result<Void>> task) {
                    Result<Void> updateResult = task.getResult();
                    if (updateResult.isSuccess()) {
                        setState(ProfileState.UPDATED_BASIC_INFO);
                    } else {
                        // A failed save rolls back to NEED_BASIC_INFO even though the sign-up
                        // succeeded.
                        handleError(updateResult.getStatus());
                    }
                }
            });
        } else if (state == ProfileState.NEED_BASIC_INFO) {
            saveBasicInfo(profile);
        }
    }

    public void logIn(String email, String password) {
        if (state != ProfileState.NEED_LOGIN_OR_SIGNUP)
            return;

        setState(ProfileState.LOGGING_IN);

        repository.login(email, password).addOnCompleteListener(new OnCompleteListener<Result<String>>() {

            @Override
            public void onComplete(Task<Result<String>> task) {
                Result<String> loginResult = task.getResult();
                if (loginResult.isSuccess()) {
                    // Set before LOGGED_IN, but loadBasicInfo then resets infoSource from what it
                    // finds.
                    infoSource = 0;
                    setState(ProfileState.LOGGED_IN);
                } else {
                    handleError(loginResult.getStatus());
                }
            }
        });
    }

    public void logInWithToken(String token) {
        if (state != ProfileState.NEED_LOGIN_OR_SIGNUP)
            return;

        setState(ProfileState.LOGGING_IN);

        repository.signInWithIdToken(token).addOnCompleteListener(new OnCompleteListener<Result<String>>() {

            @Override
            public void onComplete(Task<Result<String>> task) {
                Result<String> loginResult = task.getResult();
                if (loginResult.isSuccess()) {
                    // Token logins leave infoSource unchanged before the info load.
                    setState(ProfileState.LOGGED_IN);
                } else {
                    handleError(loginResult.getStatus());
                }
            }
        });
    }

    public void logInWithProvider(String accessToken) {
        if (state != ProfileState.NEED_LOGIN_OR_SIGNUP)
            return;

        setState(ProfileState.LOGGING_IN);

        repository.signInWithToken(accessToken).addOnCompleteListener(new OnCompleteListener<Result<String>>() {

            @Override
            public void onComplete(Task<Result<String>> task) {
                Result<String> loginResult = task.getResult();
                if (loginResult.isSuccess()) {
                    setState(ProfileState.LOGGED_IN);
                } else {
                    handleError(loginResult.getStatus());
                }
            }
        });
    }


    public void sendPasswordReset(String email) {
        // Allowed from NEED_PASSWORD_RESET_CONFIRMATION as well, so the email can be resent.
        if (state != ProfileState.NEED_LOGIN_OR_SIGNUP && state != ProfileState.NEED_PASSWORD_RESET_CONFIRMATION)
            return;

        setState(ProfileState.SENDING_PASSWORD_RESET_EMAIL);

        repository.sendPasswordReset(email).addOnCompleteListener(new OnCompleteListener<Result<Void>>() {

            @Override
            public void onComplete(Task<Result<Void>> task) {
                Result<Void> resetResult = task.getResult();

                if (resetResult.isSuccess()) {
                    setState(ProfileState.SENT_PASSWORD_RESET_EMAIL);
                } else {
                    handleError(resetResult.getStatus());
                }
            }
        });
    }

    public void confirmPasswordReset(String code, String password) {
        if (state != ProfileState.NEED_PASSWORD_RESET_CONFIRMATION)
            return;

        // Goes straight to CONFIRMED_PASSWORD_RESET, which setState turns into
        // NEED_LOGIN_OR_SIGNUP.
        setState(ProfileState.CONFIRMED_PASSWORD_RESET);
    }

    public void saveBasicInfo(ContactBuilder info) {
        if (state != ProfileState.NEED_BASIC_INFO)
            return;

        setState(ProfileState.UPDATING_BASIC_INFO);

        // Fills missing name and email before the local or remote save.
        basicInfo = applyBasicInfo(info);

        // With localOnly the save is synchronous and runs straight through UPDATED_BASIC_INFO to
        // COMPLETE.
        if (localOnly) {
            session.getPreferences().putMap(getInfoKey(), basicInfo.getValues());
            setState(ProfileState.UPDATED_BASIC_INFO);
        } else {
            repository.saveProfile(info).addOnCompleteListener(new OnCompleteListener<Result<Void>>() {

                @Override
                public void onComplete(Task<Result<Void>> task) {
                    Result<Void> updateResult = task.getResult();
                    if (updateResult.isSuccess()) {
                        setState(ProfileState.UPDATED_BASIC_INFO);
                    } else {
                        handleError(updateResult.getStatus());
                    }
                }
            });
        }

    }

    public void skip() {

        // The status is marked SKIPPED whatever the current state.
        setInfoStatus(AppSession.InfoStatus.SKIPPED);

        if (state == ProfileState.NEED_BASIC_INFO) {
            // From NEED_BASIC_INFO, an empty profile is saved only if the user has an email or a
            // name; otherwise the state stays put. From NEED_LOGIN_OR_SIGNUP, COMPLETE then
            // recomputes the status from basicInfo.
            if (repository.getUserEmail() != null || repository.getUserName() != null)
                saveBasicInfo(new ContactBuilder());
        } else if (state == ProfileState.NEED_LOGIN_OR_SIGNUP) {
            setState(ProfileState.COMPLETE);
        }
    }

    public int getInfoSource() {
        return infoSource;
    }

    public ContactBuilder getBasicInfo() {
        return basicInfo;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }


    public interface ProfileListener {
        void onStateChanged(ProfileState state);

        void onError(Result.Status error, ProfileState state);
    }

    private void addUidToIndex() {
        // Read-modify-write of one JSON map, so every uid added earlier is kept.
        Map<String, Object> infoUids = session.getPreferences().getMap("info_uids");
        infoUids.put(session.getUid(), true);
        session.getPreferences().putMap("info_uids", infoUids);
    }


    public String getInfoKey() {
        // String concatenation turns a null uid into a key ending in "null".
        return "info_local_" + session.getUid();
    }

    public ContactBuilder loadLocalInfo() {
        // Returns null, not an empty builder, when nothing is stored for this uid.
        return session.getPreferences().getBasicInfo(getInfoKey());
    }

    public void saveLocalInfo(ContactBuilder builder) {
        session.getPreferences().putMap(getInfoKey(), builder.getValues());
    }
}
