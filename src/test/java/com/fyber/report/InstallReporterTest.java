/*
 * Drives the install reporter against a local stub server. A numeric app id yields a request to
 * /installs carrying the id as appid and an x-install-report header of "1", while a non-numeric or
 * empty id throws at creation. Reporting completes asynchronously, so the test polls with
 * Wait.until for the recorded request or log line.
 */
package com.fyber.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fyber.exceptions.IdException;
import com.fyber.report.install.InstallReporter;

import host.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import ru.pelraro.mrgservice.Wait;

@RunWith(RobolectricTestRunner.class)
public class InstallReporterTest {

    @Test
    public void installReportReachesTheServerMarkedAsAnInstall() throws Exception {
        StubServer server = StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(InstallReporter.create("5678").report(context));
        Wait.until(() -> server.received("/installs").stream().anyMatch(r -> "5678".equals(r.query.get("appid"))));
        List<StubServer.Request> received = server.received("/installs");
        // Reads the newest recorded request, because the list may also hold requests sent earlier.
        assertEquals("1", received.get(received.size() - 1).headers.get("x-install-report"));
    }

    @Test
    public void badIdsThrowAndARefusedReportReachesReportFailure() throws Exception {
        StubServer.start();
        assertThrows(IdException.class, () -> InstallReporter.create("adv-key"));
        assertThrows(IllegalArgumentException.class, () -> InstallReporter.create(""));

        Context context = RuntimeEnvironment.getApplication();
        // The same id is reported twice, and the test expects a refusal with code 409 that
        // surfaces only as a log line under the InstallReporter tag, not as an exception.
        InstallReporter.create("9012").report(context);
        InstallReporter.create("9012").report(context);
        Wait.until(() -> ShadowLog.getLogsForTag("InstallReporter").stream()
                .anyMatch(log -> log.msg.equals("Report was unsuccessful. Response code: 409")));
    }
}
