/*
 * Stores and fetches one contacts backup archive per signed-in user in Firebase Storage, at
 * backup/contacts/<uid>/backup.zip. It can read the archive's metadata, upload a local file to it,
 * or download it into a file. configureStorage must run first, and every call reads the current
 * user's uid, so a user must be signed in; CloudService checks this before delegating. Storage
 * errors do not fail the returned tasks. Each task completes with a Result, and failures are
 * turned into ERR_STG_ statuses by statusOf.
 */
package com.eldetec.findnow.numberfinderapp.auth;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.StorageException;

class BackupManager {

    private FirebaseAuth auth;

    public BackupManager(FirebaseAuth auth, com.google.firebase.database.DatabaseReference rootRef) {
        this.auth = auth;
        this.database = rootRef;
    }

    private com.google.firebase.database.DatabaseReference database;
    private com.google.firebase.storage.StorageReference storageRef;

    /**
     * Must run before getBackupMetadata, because storageRef is null until then. CloudService.init
     * calls it right after construction.
     */
    public void configureStorage() {
        // Both retry limits are 4000 ms, i.e. 4 seconds. They are set on the shared default
        // FirebaseStorage instance, so they also apply to any other use of that instance.
        com.google.firebase.storage.FirebaseStorage.getInstance().setMaxDownloadRetryTimeMillis(4000L);
        com.google.firebase.storage.FirebaseStorage.getInstance().setMaxUploadRetryTimeMillis(4000L);
        storageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();
    }

    // Reads the metadata of the signed-in user's stored backup archive
    public com.google.android.gms.tasks.Task<Result<BackupMetadata>> getBackupMetadata() {
        // Builds the same path as backupRef.
        return storageRef
                .child("backup/contacts")
                .child(auth.getCurrentUser().getUid())
                .child("backup.zip")
                .getMetadata()
                .continueWith(new com.google.android.gms.tasks.Continuation<com.google.firebase.storage.StorageMetadata, Result<BackupMetadata>>() {

                    @Override
                    public Result<BackupMetadata> then(com.google.android.gms.tasks.Task<com.google.firebase.storage.StorageMetadata> task) {
                        return toResult(task);
                    }

                    Result<BackupMetadata> toResult(com.google.android.gms.tasks.Task<com.google.firebase.storage.StorageMetadata> task) {
                        // A failed lookup is detected by task.getResult() throwing. Its cause is then
                        // mapped to a storage status.
                        try {
                            // On success, the fetched metadata is wrapped in a read-only
                            // BackupMetadata, which has no builder.
                            return Result.success(new BackupMetadata(task.getResult()));
                        } catch (Exception e) {
                            return Result.failure(statusOf(task.getException()));
                        }
                    }
                });

    }

    // Maps a failed storage call's cause to a storage status.
    static Result.Status statusOf(Exception exception) {
        // fromException accepts any exception. Any error code not listed below stays
        // ERR_STG_UNKNOWN; for example, a retry-limit error ends up as ERR_STG_UNKNOWN.
        StorageException se = StorageException.fromException(exception);
        Result.Status status = Result.Status.ERR_STG_UNKNOWN;
        switch (se.getErrorCode()) {
            case StorageException.ERROR_OBJECT_NOT_FOUND:
                status = Result.Status.ERR_STG_REMOTE_NOT_FOUND;
                break;
            case StorageException.ERROR_QUOTA_EXCEEDED:
                status = Result.Status.ERR_STG_QUOTA_EXCEEDED;
                break;
            case StorageException.ERROR_NOT_AUTHENTICATED:
                status = Result.Status.ERR_STG_NOT_AUTHENTICATED;
                break;
            case StorageException.ERROR_NOT_AUTHORIZED:
                status = Result.Status.ERR_STG_PERMISSION_DENIED;
                break;
        }
        return status;
    }

    // The signed-in user's archive, at the path getBackupMetadata reads.
    private com.google.firebase.storage.StorageReference backupRef() {
        return storageRef.child("backup/contacts").child(auth.getCurrentUser().getUid()).child("backup.zip");
    }

    // Stores the file as the user's archive, with the metadata's custom keys.
    public com.google.android.gms.tasks.Task<Result<Void>> uploadBackup(java.io.File file, BackupMetadata metadata) {
        // The metadata must have a builder, i.e. it must come from the public BackupMetadata
        // constructor; an instance returned by getBackupMetadata has none. CloudService
        // substitutes a new BackupMetadata when given null.
        return toVoidResult(backupRef().putFile(android.net.Uri.fromFile(file), metadata.metadataBuilder.build()));
    }

    // Copies the user's archive into the file.
    public com.google.android.gms.tasks.Task<Result<Void>> downloadBackup(java.io.File file) {
        // The archive's bytes are written into the given local file.
        return toVoidResult(backupRef().getFile(file));
    }

    /**
     * Converts any storage task into a Result<Void> task that does not fail on storage errors.
     * Success becomes success(null), which isSuccess still reports as true because only the status
     * is checked. Failure is mapped through statusOf.
     */
    private static <T> com.google.android.gms.tasks.Task<Result<Void>> toVoidResult(com.google.android.gms.tasks.Task<T> task) {
        return task.continueWith(new com.google.android.gms.tasks.Continuation<T, Result<Void>>() {
            @Override
            public Result<Void> then(com.google.android.gms.tasks.Task<T> task) {
                return task.isSuccessful() ? Result.<Void>success(null) : Result.<Void>failure(statusOf(task.getException()));
            }
        });
    }
}
