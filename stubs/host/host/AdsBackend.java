/*
 * Stand-in for the ads server: serves the offer wall page for the asked app and user and takes
 * install reports, one per app and device (a repeat is refused with 409). Sets "ads.url".
 */
package host;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdsBackend {

    private static final Set<String> installs = ConcurrentHashMap.newKeySet();

    static void install(StubServer server) {
        System.setProperty("ads.url", server.url());
        server.handle("/ofw", AdsBackend::offerWall);
        server.handle("/installs", AdsBackend::installReport);
    }

    private static StubServer.Reply offerWall(StubServer.Request request) {
        String app = request.query.get("appid");
        if (app == null)
            return new StubServer.Reply(400, "text/plain", "no app id");
        return new StubServer.Reply(200, "text/html", "<html><body><h1>Offers</h1><p>App " + app + ", user "
                + request.query.get("uid") + ": no offers yet.</p></body></html>");
    }

    private static StubServer.Reply installReport(StubServer.Request request) {
        String app = request.query.get("appid");
        if (app == null || !"1".equals(request.headers.get("x-install-report")))
            return new StubServer.Reply(400, "text/plain", "not an install report");
        if (!installs.add(app + "/" + request.query.get("android_id") + "/" + request.query.get("phone_version")))
            return new StubServer.Reply(409, "text/plain", "install already reported");
        return StubServer.Reply.json("{\"installs\":" + installs.size() + "}");
    }
}
