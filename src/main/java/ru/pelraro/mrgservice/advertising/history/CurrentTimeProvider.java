package ru.pelraro.mrgservice.advertising.history;

import ru.pelraro.mrgservice.utils.optional.Supplier;

/**
 * The current time in Unix seconds.
 */
public class CurrentTimeProvider implements Supplier<Integer> {
    @Override
    public Integer get() {
        // Milliseconds are truncated to whole seconds, for example 1_700_000_000_999 gives
        // 1_700_000_000.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
