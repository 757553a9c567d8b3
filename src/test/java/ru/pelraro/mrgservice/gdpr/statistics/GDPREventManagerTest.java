/*
 * Checks GDPREventManager against the stub server: agreement events reach /gdpr/ with the expected
 * query, params and headers, and an event that cannot be sent is kept in EventStorage and
 * delivered later by resendUnsentEvents. Sends finish in the background, so each check polls
 * through Wait.until, which idles the main looper. The stub server is started once and keeps every
 * request, so counts are taken relative to a baseline.
 */
package ru.pelraro.mrgservice.gdpr.statistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import host.StubServer;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.Wait;
import ru.pelraro.mrgservice.gdpr.VersionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class GDPREventManagerTest {

    private StubServer server;
    private EventStorage storage;

    @Before
    public void setUp() {
        server = StubServer.start();
        MRGService.setAppContext(RuntimeEnvironment.getApplication());
        storage = new EventStorage(MRGService.getAppContext());
    }

    /**
     * Counts the /gdpr/ requests whose action query param matches, over everything the shared
     * server has recorded so far.
     */
    private int received(String action) {
        int n = 0;
        for (StubServer.Request r : server.received("/gdpr/"))
            if (action.equals(r.query.get("action")))
                n++;
        return n;
    }

    @Test
    public void sendsAgreementEventsToTheServer() throws Exception {
        // A baseline, because other tests may already have sent openAgreement to the same server.
        int opened = received("openAgreement");
        GDPREventManager manager = new GDPREventManager(new VersionHandler(3));
        manager.sendOpenAgreementEvent("app1");
        manager.sendAcceptAgreementEvent("app1", true, "RU", false);
        Wait.until(() -> received("openAgreement") == opened + 1 && received("acceptAgreement") == 1);

        StubServer.Request accept = server.received("/gdpr/").stream()
                .filter(r -> "acceptAgreement".equals(r.query.get("action"))).findFirst().get();
        // agreementVersion echoes the 3 given to VersionHandler.
        assertEquals("3", accept.query.get("agreementVersion"));
        assertEquals("1", accept.query.get("dialog"));
        assertNotNull(accept.params.get("idfa"));
        // params merges the query with the form fields, and idfa and openUDID must carry the same
        // value.
        assertEquals(accept.params.get("openUDID"), accept.params.get("idfa"));
        // The server stores header names lowercased, hence user-agent.
        assertEquals(MRGService.getAppContext().getPackageName(), accept.headers.get("user-agent"));
        // Once delivered, the event must leave no copy in storage.
        Wait.until(() -> storage.read().isEmpty());
    }

    @Test
    public void keepsAnUnsentEventAndResendsItLater() throws Exception {
        String host = System.getProperty("mrgs.host");
        // Binding port 0 and then closing the socket gives a port with nothing listening, so sends
        // to it fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mrgs.host", "http://127.0.0.1:" + closed.getLocalPort());
        }
        GDPREventManager manager = new GDPREventManager(new VersionHandler(1));
        manager.sendOpenAgreementEvent("app2");
        manager.sendOpenAgreementEvent("app2");
        // After two sends of the same open event, the wait expects exactly one stored event.
        Wait.until(() -> storage.read().size() == 1);
        assertEquals("openAgreement", storage.read().get(0).getAction());

        // Restores the stub server's host so the resend can reach it.
        System.setProperty("mrgs.host", host);
        int before = received("openAgreement");
        manager.resendUnsentEvents();
        // A resend must both deliver the event once and empty the storage.
        Wait.until(() -> received("openAgreement") == before + 1 && storage.read().isEmpty());
    }
}
