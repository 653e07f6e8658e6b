// Stand-in for Firebase Storage's StorageException (not served by any registry): the error codes the app maps.
package com.google.firebase.storage;

public class StorageException extends Exception {

    /**
     * Only five of the real class's error codes are defined here; codes such as
     * ERROR_RETRY_LIMIT_EXCEEDED and ERROR_CANCELED are absent.
     */
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_QUOTA_EXCEEDED = -13013;
    public static final int ERROR_NOT_AUTHENTICATED = -13020;
    public static final int ERROR_NOT_AUTHORIZED = -13021;

    private final int errorCode;

    StorageException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public static StorageException fromException(Throwable cause) {
        if (cause instanceof StorageException) {
            return (StorageException) cause;
        }
        StorageException e = new StorageException(ERROR_UNKNOWN, "An unknown error occurred, please check the HTTP result code and inner exception for server response.");
        e.initCause(cause);
        return e;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
