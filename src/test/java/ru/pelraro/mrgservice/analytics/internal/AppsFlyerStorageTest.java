/*
 * Checks that a customer user id set through one AppsFlyerStorage is read back by a separate
 * instance on the same application, and that it is null before anything is set.
 */
package ru.pelraro.mrgservice.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerStorageTest {

    @Test
    public void keepsCustomerId() {
        assertNull(new AppsFlyerStorage(RuntimeEnvironment.getApplication()).getCustomerUserId());
        new AppsFlyerStorage(RuntimeEnvironment.getApplication()).setCustomerUserId("customer-7");
        assertEquals("customer-7", new AppsFlyerStorage(RuntimeEnvironment.getApplication()).getCustomerUserId());
    }
}
