// Stand-in for Firebase Storage (not served by any registry): objects are files under a folder of this machine.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    // The folder can be moved with -Dfirebase.storage.dir=...
    final File baseDir = new File(System.getProperty("firebase.storage.dir",
            new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
    private long maxUploadRetryTimeMillis = 600000L;
    private long maxDownloadRetryTimeMillis = 600000L;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    // Kept for the upload and download calls; local files need no retries.
    public void setMaxUploadRetryTimeMillis(long millis) {
        maxUploadRetryTimeMillis = millis;
    }

    public void setMaxDownloadRetryTimeMillis(long millis) {
        maxDownloadRetryTimeMillis = millis;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
