/*
 * Process-wide singleton that owns the CloudService, the PreferencesStore and the two controllers
 * built over it. The constructor only wires the objects together. init prepares preferences, then
 * the repository, then loads the profile. The session state moves from NULL to READY once, so
 * later init calls do nothing.
 */
package com.eldetec.findnow.numberfinderapp.repository;

import android.content.Context;

import com.eldetec.findnow.numberfinderapp.auth.CloudService;

public class AppSession {
    private SessionState state = SessionState.NULL;

    /**
     * Created on the first getInstance call; the context passed then is kept, and contexts from
     * later calls are ignored.
     */
    private static AppSession instance;

    private PreferencesStore preferences;
    private CloudService repository;

    private ProfileController profileController;
    private AccountAuthController accountController;

    private Context context;

    enum SessionState {NULL, INIT, READY, SHUTDOWN}

    public enum InfoStatus {
        INCOMPLETE,
        SKIPPED,
        COMPLETE,
    }

    private SessionBinder sessionBinder;

    AppSession(Context context) {
        this.context = context;

        // Built before the controllers, because both of their constructors read it through
        // getRepository.
        repository = new CloudService(context);

        profileController = new ProfileController(this);
        accountController = new AccountAuthController(this);

        this.sessionBinder = new SessionBinder(this);
        preferences = new PreferencesStore(context);
    }

    public static AppSession getInstance(Context context) {
        if (instance == null)
            instance = new AppSession(context);
        return instance;
    }


    public static AppSession getInstanceIfCreated() {
        return instance;
    }


    /**
     * The order matters: profileController.load reads preferences and repository data, so both
     * must be initialised first.
     */
    public void init() {
        if (this.state == SessionState.NULL) {
            state = SessionState.INIT;
            preferences.init();
            repository.init();

            profileController.load();
            state = SessionState.READY;
        }
    }

    public ProfileController getProfileController() {
        return profileController;
    }

    public AccountAuthController getAccountController() {
        return accountController;
    }

    public boolean hasValidSession() {
        return repository.isLoggedIn();
    }


    public void clearProfile() {
        this.profileController.reset();
    }

    public String getUid() {
        return repository.getUserId();
    }

    public int getPhase() {
        return repository.getAppVersionCode();
    }

    /**
     * True when the repository reports the running app version as unsupported.
     */
    public boolean hasPendingInfo() {
        return !repository.isAppVersionSupported();
    }


    public CloudService getRepository() {
        return repository;
    }

    PreferencesStore getPreferences(){
        return preferences;
    }
}
