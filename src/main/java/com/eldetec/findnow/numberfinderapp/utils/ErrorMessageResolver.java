/*
 * Translates Result.Status error codes into string resource ids for user-facing messages. A lazily
 * created singleton fills a static ErrorMessageMap in its constructor. The static getMessageResId
 * calls getInstance first so that the map exists, then looks up the status. Unregistered statuses,
 * a null status and any exception all fall back to R.string.stg_error, so callers always get an id
 * they can display.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.auth.Result;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessageResolver  {
    /**
     * Static, written by the private constructor and shared by every lookup.
     */
    private static ErrorMessageMap messageMap;
    private static ErrorMessageResolver instance;

    public static ErrorMessageResolver getInstance(){
        if(instance == null)
            instance = new ErrorMessageResolver();
        return instance;
    }
    private ErrorMessageResolver(){
        messageMap = new ErrorMessageMap();
        registerMessages();
    }
    public class ErrorMessageMap {
        private final Map<Result.Status, Object> messages = new HashMap<>();

        /**
         * The values are boxed ints, so the instanceof check also handles a missing key, where get
         * returns null and the fallback id is used.
         */
        public int getResId(final Result.Status status) {
            final Object msg = messages.get(status);
            if (msg instanceof Integer)
                return (int) msg;
            return R.string.stg_error;
        }
        public void putResId(final Result.Status status, final int resId) {
            messages.put(status, resId);
        }
    }
    /**
     * Each status maps to one string, and a later putResId for the same status would replace the
     * earlier one. ERR_STG_UNKNOWN is registered with stg_error, the same id used as the fallback.
     */
    private void registerMessages() {
        // AUTH
        messageMap.putResId(Result.Status.ERR_AUTH_DUPLICATE_USER,R.string.auth_dup_user);
        messageMap.putResId(Result.Status.ERR_AUTH_INVALID_EMAIL,R.string.auth_invalid_email);
        messageMap.putResId(Result.Status.ERR_AUTH_WEAK_PASSWORD,R.string.auth_password);
        messageMap.putResId(Result.Status.ERR_AUTH_NO_USER,R.string.auth_no_user);
        messageMap.putResId(Result.Status.ERR_AUTH_WRONG_PASSWORD,R.string.auth_wrong_password);
        messageMap.putResId(Result.Status.ERR_AUTH_DISABLED,R.string.auth_acc_disbled);
        messageMap.putResId(Result.Status.ERR_AUTH_INVALID_TOKEN,R.string.auth_invalid_token);
        messageMap.putResId(Result.Status.ERR_AUTH_NOT_LOGGED_IN,R.string.auth_not_logedin);
        messageMap.putResId(Result.Status.ERR_AUTH_ALREADY_LOGGED_IN,R.string.auth_user_already_loged);
        messageMap.putResId(Result.Status.ERR_AUTH_INVALID_CODE,R.string.auth_token_expired);
        messageMap.putResId(Result.Status.ERR_AUTH_REAUTHENTICATE,R.string.auth_re_authentication);
        messageMap.putResId(Result.Status.ERR_AUTH_UNKNOWN,R.string.auth_unknown);

        // DB
        messageMap.putResId(Result.Status.ERR_DB_PERMISSION_DENIED,R.string.db_per_denied);
        messageMap.putResId(Result.Status.ERR_DB_DOES_NOT_EXIST,R.string.db_not_exist);
        messageMap.putResId(Result.Status.ERR_DB_NETWORK_FAILURE,R.string.db_network_error);
        messageMap.putResId(Result.Status.ERR_DB_READ_FAILED,R.string.db_read_error);
        messageMap.putResId(Result.Status.ERR_DB_WRITE_FAILED,R.string.db_write_error);
        messageMap.putResId(Result.Status.ERR_DB_DELETE_FAILED,R.string.db_delete_failed);

        // Storage
        messageMap.putResId(Result.Status.ERR_STG_LOCAL_NOT_FOUND,R.string.stg_upload_file_missing);
        messageMap.putResId(Result.Status.ERR_STG_REMOTE_NOT_FOUND,R.string.stg_download_file_missing);
        messageMap.putResId(Result.Status.ERR_STG_NOT_AUTHENTICATED,R.string.stg_user_not_auth);
        messageMap.putResId(Result.Status.ERR_STG_PERMISSION_DENIED,R.string.stg_per_denied);
        messageMap.putResId(Result.Status.ERR_STG_QUOTA_EXCEEDED,R.string.stg_quota_exceeded);

        //OFFLINE
        messageMap.putResId(Result.Status.ERR_OFFLINE,R.string.device_offline);

        //UNKNOWN
        messageMap.putResId(Result.Status.ERR_STG_UNKNOWN,R.string.stg_error);

    }

    public static int getMessageResId(Result.Status status){
        try{
            // Called only for its side effect: on first use it builds messageMap, which the lookup
            // on the next line needs.
            getInstance();
            return messageMap.getResId(status);
        }
        catch(Exception ex){
            return R.string.stg_error;
        }
    }
}
