/*
 * Keeps a reference to the AppSession that built it, and has no other members.
 */
package com.eldetec.findnow.numberfinderapp.repository;

public class SessionBinder {

    private AppSession session;

    SessionBinder(AppSession session) {
        this.session = session;
    }

}
