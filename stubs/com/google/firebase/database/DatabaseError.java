// Stand-in for Firebase Realtime Database's DatabaseError (not served by any registry): the codes the app maps.
package com.google.firebase.database;

public class DatabaseError {

    public static final int PERMISSION_DENIED = -3;
    public static final int DISCONNECTED = -4;
    public static final int USER_CODE_EXCEPTION = -11;
    public static final int NETWORK_ERROR = -24;

    private final int code;

    private DatabaseError(int code) {
        this.code = code;
    }

    // As in Firebase, an exception that is not a database error counts as one thrown by user code.
    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION);
    }

    public int getCode() {
        return code;
    }
}
