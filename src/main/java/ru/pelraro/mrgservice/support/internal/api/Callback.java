package ru.pelraro.mrgservice.support.internal.api;

/**
 * Receives the result of a support request on the UI thread: exactly one of the two methods is
 * called.
 */
public interface Callback<T> {

    /**
     * A success may carry no data; check getData() for null.
     */
    void onResponse(Response<T> response);

    void onFailure(Throwable t);
}
