/*
 * Linear search helper: find walks the collection in iteration order and returns the first item
 * the predicate accepts for the given argument.
 */
package ru.pelraro.mrgservice.utils;

import java.util.Collection;

import ru.pelraro.mrgservice.utils.optional.Optional;

public class MRGSCollections {

    public interface Predicate<T, A> {
        boolean match(T item, A arg);
    }

    /**
     * The first item that matches arg, or empty.
     */
    public static <T, A> Optional<T> find(Collection<T> items, A arg, Predicate<T, A> predicate) {
        for (T item : items) {
            if (predicate.match(item, arg)) {
                // A matching null item yields empty, the same result as no match.
                return Optional.ofNullable(item);
            }
        }
        return Optional.empty();
    }
}
