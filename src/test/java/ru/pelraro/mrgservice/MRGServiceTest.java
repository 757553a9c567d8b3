/*
 * Robolectric tests of how MRGService starts and of how the transfer manager passes answers to its
 * delegates. The first test starts the service from an activity controller, waits for the server
 * data, and then follows activity start and stop through the active flag. The second registers
 * receipts for the "BankCheckReceipt" action and sends one request through the sending buffer. It
 * then points the "mrgs.host" property at a closed port so that a second send fails. The atomic
 * references carry what the delegate receives over to the test thread.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import host.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceTest {

    private final AtomicReference<String> answer = new AtomicReference<>();
    private final AtomicReference<String> failure = new AtomicReference<>();
    private final AtomicReference<MRGSMap> sendingParams = new AtomicReference<>();

    /**
     * Both callbacks store the sending params, taken from the "SENDING_PARAMS" key on success and
     * from the params argument on failure, so the same assertion works for either path.
     */
    private final MRGSTransferManager.MRGSTransferManagerDelegate receipts = new MRGSTransferManager.MRGSTransferManagerDelegate() {
        @Override
        public void uploadFinished(String result, MRGSMap dictionary) {
            sendingParams.set((MRGSMap) dictionary.valueForKey("SENDING_PARAMS"));
            answer.set(result);
        }

        @Override
        public void uploadFailed(MRGSMap dictionary, String error, MRGSMap params) {
            sendingParams.set(params);
            failure.set(error);
        }
    };

    @After
    public void unregister() {
        // Runs after each test, so receipts cannot receive answers caused by a later test.
        MRGService.instance().unregisterTransferManagerDelegate("BankCheckReceipt", receipts);
    }

    @Test
    public void serviceStartsFromTheSettingsAndFollowsTheActivities() throws Exception {
        StubServer.start();
        final AtomicReference<MRGSMap> serverData = new AtomicReference<>();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        // The billing is set to "huawei" before the service starts, so the check below shows that
        // the service start puts back the settings file's "google".
        MRGSBilling.createInstance("huawei");
        MRGService service = MRGService.service(controller.get(), new MRGSServerData.MRGSServerDataDelegate() {
            @Override
            public void loadServerDataDidFinished(MRGSMap data) {
                serverData.set(data);
            }

            @Override
            public void loadPromoBannersDidFinished(MRGSMap banners) {
            }
        }, "app-7", "secret");

        // The billing module started with the settings file's billing "google".
        assertEquals("google", MRGSBilling.instance().getBillingName());
        Wait.until(() -> serverData.get() != null);
        // The server data is expected to echo the appId given to MRGService.service.
        assertEquals("app-7", serverData.get().valueForKey("appId"));

        // After create alone the app is not active; start marks it active and makes this activity
        // current, and stop clears the flag again.
        assertFalse(service.isAppActive());
        controller.start();
        assertTrue(service._isAppActive);
        assertSame(controller.get(), service.getCurrentActivity());
        controller.stop();
        assertFalse(service.isAppActive());
    }

    @Test
    public void answerOfAnActionReachesItsDelegate() throws Exception {
        StubServer server = StubServer.start();
        // Only the app context is set here; the full service start is not needed to send through
        // the transfer manager.
        MRGService.setAppContext(RuntimeEnvironment.getApplication());
        MRGService.instance().registerTransferManagerDelegate("BankCheckReceipt", receipts);

        // The true argument is expected to show up as PAYMENT_STAT_ONLY = true in the params
        // passed to the delegate.
        MRGSTransferManager.addToSendingBuffer(new MRGSRequest.BankCheckReceipt(true).setProductSku("gems").setTransactionId("t1"));
        Wait.until(() -> answer.get() != null);
        assertEquals("receipt not accepted", MRGSJson.mapWithString(answer.get()).valueForKey("errorText"));
        assertEquals(true, sendingParams.get().valueForKey("PAYMENT_STAT_ONLY"));
        // The newest request received on "/api/" is this send, so its productSku must be "gems".
        StubServer.Request sent = server.received("/api/").get(server.received("/api/").size() - 1);
        assertEquals("gems", sent.params.get("productSku"));

        // A send that fails reaches uploadFailed with its sending params.
        answer.set(null);
        // The host is saved here and restored in finally, so later sends reach the StubServer
        // again.
        String host = System.getProperty("mrgs.host");
        // Port 0 picks a free port, and the socket is closed when the try block ends, so nothing
        // listens there and the connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mrgs.host", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            MRGSTransferManager.addToSendingBuffer(new MRGSRequest.BankCheckReceipt(true));
            Wait.until(() -> failure.get() != null);
        } finally {
            System.setProperty("mrgs.host", host);
        }
        // answer was reset before this send and stays null, so the failed send reached only
        // uploadFailed.
        assertNull(answer.get());
        assertEquals(true, sendingParams.get().valueForKey("PAYMENT_STAT_ONLY"));
    }
}
