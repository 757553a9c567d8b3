/*
 * Source that returns a value of type T on each call.
 */
package ru.pelraro.mrgservice.utils.optional;

public interface Supplier<T> {
    T get();
}
