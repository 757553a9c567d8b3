/*
 * Checks that the virtual currency cache returns a stored response only for a matching key, and
 * only until that entry's window runs out. A response stored with a user id is found again for
 * that user whatever session is asked, while one stored with a null user is found only for its own
 * session. Rather than waiting, the test rewinds each entry's expiry through reflection, after
 * which both lookups miss.
 */
package com.fyber.currency;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fyber.currency.cache.VirtualCurrencyCache;
import com.fyber.network.VirtualCurrencyRequester.VirtualCurrencyResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VirtualCurrencyCacheTest {

    /** Moves every entry's window 16 seconds into the past instead of waiting for it. */
    private static void age(VirtualCurrencyCache cache) throws Exception {
        // The private map and its entries' validUntil field are reached by name, so renaming
        // either in the cache breaks this helper only at run time, with NoSuchFieldException.
        Field entries = VirtualCurrencyCache.class.getDeclaredField("mCache");
        entries.setAccessible(true);
        for (Object entry : ((Map<?, ?>) entries.get(cache)).values()) {
            Field validUntil = entry.getClass().getDeclaredField("validUntil");
            validUntil.setAccessible(true);
            ((Calendar) validUntil.get(entry)).add(Calendar.SECOND, -16);
        }
    }

    @Test
    public void cacheAnswersInsideFifteenSecondsPerUserOrSession() throws Exception {
        VirtualCurrencyCache cache = new VirtualCurrencyCache();
        VirtualCurrencyResponse forUser = new VirtualCurrencyErrorResponse(VirtualCurrencyErrorResponse.ErrorType.ERROR_OTHER, "", "user");
        VirtualCurrencyResponse forSession = new VirtualCurrencyErrorResponse(VirtualCurrencyErrorResponse.ErrorType.ERROR_OTHER, "", "session");

        assertNull(cache.getCachedResponse("user", "session"));
        cache.putResponse(forUser, "user", "session");
        // The session differs but the response is still found, because a non-null user id alone
        // decides the hit.
        assertSame(forUser, cache.getCachedResponse("user", "other session"));
        assertNull(cache.getCachedResponse("other user", "session"));

        assertNull(cache.getCachedResponse(null, "session"));
        assertSame(VirtualCurrencyCache.unknownError, cache.getCachedResponse(null, "session"));
        cache.putResponse(forSession, null, "session");
        assertSame(forSession, cache.getCachedResponse(null, "session"));
        // With a null user the session is the key, so a different session misses.
        assertNull(cache.getCachedResponse(null, "other session"));

        age(cache);
        assertNull(cache.getCachedResponse("user", "session"));
        assertNull(cache.getCachedResponse(null, "session"));
    }
}
