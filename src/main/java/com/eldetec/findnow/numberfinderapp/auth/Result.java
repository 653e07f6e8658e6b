/*
 * Carries the outcome of an asynchronous Firebase call. A success holds a value, which may be
 * null, with status SUCCESS. A failure holds a non-success status, optionally with a message, and
 * a null value. Instances are created only through the static factories and are not changed
 * afterwards.
 */
package com.eldetec.findnow.numberfinderapp.auth;

public class Result<T> {

    private Status status;
    private T value;
    private String message;

    public static <T> Result<T> failure(Status status) {
        return new Result<T>(status);
    }

    public static <T> Result<T> failure(Status status, String message) {
        return new Result<T>(status, message);
    }

    /**
     * success(null) is still a success, because isSuccess looks only at the status; toVoidResult
     * relies on this.
     */
    public static <T> Result<T> success(T value) {
        return new Result<T>(value);
    }

    private Result(Status status) {
        this.status = status;
        this.value = null;
    }

    private Result(Status status, String message) {
        this.status = status;
        this.value = null;
        this.message = message;
    }

    private Result(T value) {
        this.status = Status.SUCCESS;
        this.value = value;
    }

    public boolean isSuccess() {
        return (status == Status.SUCCESS);
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Always null for a failure, so check isSuccess or getStatus first.
     */
    public T getValue() {
        return value;
    }

    /**
     * The prefixes group statuses by source: ERR_AUTH_ for sign-in and account calls, ERR_DB_ for
     * realtime database reads and writes, and ERR_STG_ for backup storage.
     */
    public enum Status {
        SUCCESS,
        ERR_OFFLINE,
        ERR_AUTH_DUPLICATE_USER,
        ERR_AUTH_INVALID_EMAIL,
        ERR_AUTH_WEAK_PASSWORD,
        ERR_AUTH_NO_USER,
        ERR_AUTH_WRONG_PASSWORD,
        ERR_AUTH_DISABLED,
        ERR_AUTH_INVALID_TOKEN,
        ERR_AUTH_NOT_LOGGED_IN,
        ERR_AUTH_ALREADY_LOGGED_IN,
        ERR_AUTH_INVALID_CODE,
        ERR_AUTH_REAUTHENTICATE,
        ERR_AUTH_UNKNOWN,
        ERR_DB_PERMISSION_DENIED,
        ERR_DB_DOES_NOT_EXIST,
        ERR_DB_NETWORK_FAILURE,
        ERR_DB_READ_FAILED,
        ERR_DB_WRITE_FAILED,
        ERR_DB_DELETE_FAILED,
        ERR_STG_LOCAL_NOT_FOUND,
        ERR_STG_REMOTE_NOT_FOUND,
        ERR_STG_NOT_AUTHENTICATED,
        ERR_STG_PERMISSION_DENIED,
        ERR_STG_QUOTA_EXCEEDED,
        ERR_STG_UNKNOWN
    }
}
