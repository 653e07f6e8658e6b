/*
 * Holds the signed-in Firebase session and a reference to the database's "feedback" child. The
 * reference is set by initFeedbackRef, which CloudService.init calls right after construction.
 */
package com.eldetec.findnow.numberfinderapp.auth;

import com.google.firebase.auth.FirebaseAuth;

class FeedbackStore {

    private FirebaseAuth auth;
    private com.google.firebase.database.DatabaseReference rootRef;
    private com.google.firebase.database.DatabaseReference feedbackRef;

    FeedbackStore(FirebaseAuth auth, com.google.firebase.database.DatabaseReference rootRef) {
        this.auth = auth;
        this.rootRef = rootRef;
    }

    void initFeedbackRef() {
        feedbackRef = rootRef.child("feedback");
    }
}
