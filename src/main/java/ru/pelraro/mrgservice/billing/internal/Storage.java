package ru.pelraro.mrgservice.billing.internal;

/**
 * Keeps data between runs.
 */
public interface Storage<T> {
    /**
     * Implementations decide what read returns before anything has been saved.
     */
    T read();

    void save(T data);
}
