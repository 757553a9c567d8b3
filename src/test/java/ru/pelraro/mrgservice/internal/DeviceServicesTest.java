/*
 * Checks that push messaging and the advertising id client choose their provider from the
 * "billing" value of the Bundle passed to init, either huawei or google. Both keep that choice in
 * static state, so later calls in the same test see it until another init changes it.
 */
package ru.pelraro.mrgservice.internal;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mrgservice.internal.identifier.MRGSAdvertisingIdClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

    /**
     * Builds the options that init reads, setting only the billing key.
     */
    private static Bundle billing(String store) {
        Bundle options = new Bundle();
        options.putString("billing", store);
        return options;
    }

    /**
     * Re-initialises the push singleton for the given store and returns the token of the provider
     * it chose.
     */
    private static String token(String store) {
        MRGSPushMessaging.init(billing(store));
        MRGSPushMessaging.getInstance().initialize(RuntimeEnvironment.getApplication());
        return MRGSPushMessaging.getInstance().getToken();
    }

    @Test
    public void pushMessagingPicksTheStore() {
        String hms = token("huawei");
        String firebase = token("google");
        // Tokens are told apart by prefix, "hms-" for huawei and "fcm-" for google, and each token
        // is also the failure message.
        assertTrue(hms, hms.startsWith("hms-"));
        assertTrue(firebase, firebase.startsWith("fcm-"));
    }

    @Test
    public void advertisingIdComesFromTheStoreOfTheOptions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MRGSAdvertisingIdClient.init(billing("huawei"));
        String huawei = MRGSAdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        assertNotNull(huawei);

        // Options without "billing" leave the Huawei client in place.
        MRGSAdvertisingIdClient.init(new Bundle());
        assertEquals(huawei, MRGSAdvertisingIdClient.getAdvertisingIdInfo(context).getId());

        // Switching billing to google must change the provider, so the two ids must differ.
        MRGSAdvertisingIdClient.init(billing("google"));
        String google = MRGSAdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        assertTrue(!huawei.equals(google));
    }
}
