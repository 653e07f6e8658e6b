/*
 * Runs account deletion as a state machine whose transitions chain inside setState. start moves
 * INIT through a synchronous login check to CAN_DELETE, or rolls back to NOT_LOGGED_IN with an
 * error. deleteAccount then calls the repository asynchronously; a reauthentication demand parks
 * the machine at NEED_REAUTHENTICATION until one of the three reauthenticate methods succeeds, and
 * REAUTHENTICATED re-enters deleteAccount. A successful delete clears the session's profile and
 * ends at COMPLETE. setListener must run before start, because both notify methods dereference the
 * listener reference without a null check.
 */
package com.eldetec.findnow.numberfinderapp.repository;

import com.eldetec.findnow.numberfinderapp.auth.CloudService;
import com.eldetec.findnow.numberfinderapp.auth.Result;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

public class AccountAuthController {
    /**
     * Held weakly so the controller does not keep a screen alive. The listener may be collected at
     * any time, and then notifications are dropped.
     */
    private WeakReference<AccountListener> listener;
    private AppSession session;
    private CloudService repository;

    /**
     * Null until start is called, so deleteAccount and the reauthenticate guards reject every call
     * before then.
     */
    private AccountState state;

    /**
     * The repository is read from the session here, so the session must already own its
     * CloudService, as AppSession's constructor ensures.
     */
    AccountAuthController(AppSession session) {
        this.session = session;
        this.repository = session.getRepository();
    }

    /**
     * Notifies only on a real change, but the switch runs every time. Follow-up steps chain
     * recursively within one call: start gives INIT, then CHECKING_LOGIN, LOGGED_IN and
     * CAN_DELETE, with four onStateChanged calls.
     */
    private void setState(AccountState state) {

        AccountState oldState = this.state;
        this.state = state;
        if (oldState != state)
            notifyState(state);

        switch (state) {
            case INIT:
                checkLogin();
                break;
            case LOGGED_IN:
                setState(AccountState.CAN_DELETE);
                break;
            case REAUTHENTICATED:
                deleteAccount();
                break;
            case DELETED_ACCOUNT:
                setState(AccountState.COMPLETE);
                break;
        }
    }

    /**
     * The listener sees the in-progress state with the error. The rollback assigns the field
     * directly, so no onStateChanged follows it, and states missing from the switch stay as they
     * are.
     */
    private void handleError(Result.Status error) {
        notifyError(error);

        switch (state) {
            case CHECKING_LOGIN:
                this.state = AccountState.NOT_LOGGED_IN;
                break;
            case REAUTHENTICATING:
                this.state = AccountState.NEED_REAUTHENTICATION;
                break;
            case DELETING_ACCOUNT:
                this.state = AccountState.CAN_DELETE;
                break;

        }
    }

    private void notifyState(AccountState state) {
        AccountListener listener = this.listener.get();
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private void notifyError(Result.Status error) {
        AccountListener listener = this.listener.get();
        if (listener != null) {
            listener.onError(error, this.state);
        }
    }

    private void checkLogin() {
        // Runs only from INIT, so a second start while another step is under way does nothing.
        if (this.state != AccountState.INIT)
            return;

        this.setState(AccountState.CHECKING_LOGIN);

        // Synchronous: the whole INIT-to-CAN_DELETE chain finishes before start returns.
        if (repository.isLoggedIn())
            setState(AccountState.LOGGED_IN);
        else
            handleError(Result.Status.ERR_AUTH_NOT_LOGGED_IN);
    }

    public void setListener(AccountListener listener) {
        this.listener = new WeakReference<>(listener);
    }


    public void start() {
        setState(AccountState.INIT);
    }

    /**
     * Deletes the account and, on success, resets the profile.
     */
    public void deleteAccount() {
        // REAUTHENTICATED is accepted because setState calls this method automatically after a
        // successful reauthentication.
        if (this.state != AccountState.CAN_DELETE && this.state != AccountState.REAUTHENTICATED)
            return;

        setState(AccountState.DELETING_ACCOUNT);

        repository.deleteAccount().addOnCompleteListener(new OnCompleteListener<Result<Void>>() {

            @Override
            public void onComplete(Task<Result<Void>> task) {
                // Failures are read from the Result's status, not from the Task itself.
                Result<Void> deleteResult = task.getResult();

                if (deleteResult.isSuccess()) {
                    session.clearProfile();
                    setState(AccountState.DELETED_ACCOUNT);
                } else {
                    // A reauthentication demand is a normal transition with onStateChanged, not an
                    // onError, so the UI can ask for credentials.
                    if (deleteResult.getStatus() == Result.Status.ERR_AUTH_REAUTHENTICATE) {
                        setState(AccountState.NEED_REAUTHENTICATION);
                    } else {
                        handleError(deleteResult.getStatus());
                    }
                }
            }
        });
    }

    /**
     * Reauthenticates the user; on success the account deletion goes on.
     *
     * @param password the value passed to the repository
     */
    public void reauthenticate(String password) {

        // NEED_REAUTHENTICATION is reached either from deleteAccount or from handleError after a
        // failed earlier attempt, so retries are allowed.
        if (state != AccountState.NEED_REAUTHENTICATION)
            return;

        setState(AccountState.REAUTHENTICATING);

        repository.reauthenticate(password).addOnCompleteListener(new OnCompleteListener<Result<Void>>() {

            @Override
            public void onComplete(Task<Result<Void>> task) {
                Result<Void> reauthResult = task.getResult();
                if (reauthResult.isSuccess()) {
                    // Entering REAUTHENTICATED makes setState start the deletion again.
                    setState(AccountState.REAUTHENTICATED);
                } else {
                    handleError(reauthResult.getStatus());
                }
            }
        });
    }

    /**
     * Reauthenticates the user; on success the account deletion goes on.
     *
     * @param idToken the value passed to the repository
     */
    public void reauthenticateWithIdToken(String idToken) {

        if (state != AccountState.NEED_REAUTHENTICATION)
            return;

        setState(AccountState.REAUTHENTICATING);

        repository.reauthenticateWithIdToken(idToken).addOnCompleteListener(new OnCompleteListener<Result<Void>>() {

            @Override
            public void onComplete(Task<Result<Void>> task) {
                Result<Void> reauthResult = task.getResult();
                if (reauthResult.isSuccess()) {
                    setState(AccountState.REAUTHENTICATED);
                } else {
                    handleError(reauthResult.getStatus());
                }
            }
        });
    }

    /**
     * Reauthenticates the user; on success the account deletion goes on.
     *
     * @param accessToken the value passed to the repository
     */
    public void reauthenticateWithAccessToken(String accessToken) {

        if (state != AccountState.NEED_REAUTHENTICATION)
            return;

        setState(AccountState.REAUTHENTICATING);

        repository.reauthenticateWithAccessToken(accessToken).addOnCompleteListener(new OnCompleteListener<Result<Void>>() {

            @Override
            public void onComplete(Task<Result<Void>> task) {
                Result<Void> reauthResult = task.getResult();
                if (reauthResult.isSuccess()) {
                    setState(AccountState.REAUTHENTICATED);
                } else {
                    handleError(reauthResult.getStatus());
                }
            }
        });
    }

    public enum AccountState {INIT, NOT_LOGGED_IN, CHECKING_LOGIN, LOGGED_IN, NEED_REAUTHENTICATION, REAUTHENTICATING, REAUTHENTICATED, CAN_DELETE, DELETING_ACCOUNT, DELETED_ACCOUNT, COMPLETE;}

    public interface AccountListener {
        void onStateChanged(AccountState state);

        void onError(Result.Status error, AccountState state);

    }

    /**
     * Lets the caller pick which reauthenticate variant matches how the user signed in.
     */
    public CloudService.LoginProvider getLoginType(){
        return repository.getLoginType();
    }
}
