// Stand-in for Play services' PendingResult (play-services-base): the result is known at once and handed to the callback.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
