/*
 * Checks that TransactionStorage keeps Google transactions, so that a new instance finds them by
 * order and user, drops those older than ten days, and reads an unreadable file as an empty list.
 * setUp gives MRGService the Robolectric application before any storage is created.
 */
package ru.pelraro.mrgservice.billing.internal.google;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSFileManager;
import ru.pelraro.mrgservice.MRGService;

@RunWith(RobolectricTestRunner.class)
public class TransactionStorageTest {

    @Before
    public void setUp() {
        MRGService.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsTransactionAcrossReloadAndForgetsItAfterTenDays() {
        TransactionStorage storage = new TransactionStorage();
        storage.write(new GoogleTransaction("order-1", "user-1"));
        // The third argument back-dates this transaction by 11 × 24 × 3600 = 950400 from
        // MRGS.timeUnix(), which is past ten days.
        storage.write(new GoogleTransaction("order-old", "user-1", MRGS.timeUnix() - 11 * 24 * 3600));

        TransactionStorage reloaded = new TransactionStorage();
        assertTrue(reloaded.isExist("order-1", "user-1"));
        // A match needs both order and user, so the same order under another user is not found.
        assertFalse(reloaded.isExist("order-1", "user-2"));
        assertFalse(reloaded.isExist("order-old", "user-1"));
    }

    @Test
    public void corruptFileGivesEmptyList() {
        String path = MRGSFileManager.getPastboardPath() + "transactions.dat";
        // Bytes that were never encoded must read as empty rather than throw.
        MRGSFileManager.writeFile("%%% not encoded".getBytes(), path);
        assertTrue(new TransactionStorage().read().isEmpty());

        // Properly encoded content that is not a valid JSON list also reads as empty.
        MRGSFileManager.writeFile(MRGS.encode("{not a list".getBytes(), "x".getBytes()), path);
        assertTrue(new TransactionStorage().read().isEmpty());
    }
}
