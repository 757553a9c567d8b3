package ru.pelraro.mrgservice.support.internal.api;

/**
 * A running request that can be cancelled; after dispose its callback is not called.
 */
public interface Disposable {

    void dispose();
}
