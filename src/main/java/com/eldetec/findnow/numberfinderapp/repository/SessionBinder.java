package com.eldetec.findnow.numberfinderapp.repository;

/**
 * Only keeps a reference to the AppSession that constructs it.
 */
public class SessionBinder {

    private AppSession binder;

    SessionBinder(AppSession binder) {
        this.binder = binder;
    }

}
