/*
 * Stand-in for the ads server: serves the offer wall page for the asked app and user and takes
 * install reports, one per app and device (a repeat is refused with 409). Sets "ads.url".
 * The rewarded-video page asks the app to validate the server's networks, reports as many offers as
 * validated, and on start plays the first; each page served to a user credits 10 coins, which the
 * currency server (VCS) pays out once, on the user's next query.
 */
package host;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdsBackend {

    private static final Set<String> installs = ConcurrentHashMap.newKeySet();
    private static final Map<String, Integer> unpaidCoins = new ConcurrentHashMap<>();
    private static final String VIDEO_PAGE = "<html><body><script>\n"
            + "var tpns = ['AdColony', 'HouseAds'], answers = 0, ready = [];\n"
            + "var Sdk = {\n"
            + "  validationResult: function (r) {\n"
            + "    if (r.result == 'Success') ready.push(r.tpn);\n"
            + "    if (++answers == tpns.length) SynchJS.send('sdk://offers?n=' + ready.length);\n"
            + "  },\n"
            + "  start: function () { SynchJS.send('sdk://play?tpn=' + ready[0]); }\n"
            + "};\n"
            + "tpns.forEach(function (tpn, i) { SynchJS.send('sdk://validate?tpn=' + tpn + '&id=' + (i + 1)); });\n"
            + "</script></body></html>";

    static void install(StubServer server) {
        System.setProperty("ads.url", server.url());
        server.handle("/ofw", AdsBackend::offerWall);
        server.handle("/installs", AdsBackend::installReport);
        server.handle("/videos", AdsBackend::videoPage);
        server.handle("/vcs", AdsBackend::currency);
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

    private static StubServer.Reply videoPage(StubServer.Request request) {
        String user = request.query.get("uid");
        if (request.query.get("appid") == null)
            return new StubServer.Reply(400, "text/plain", "no app id");
        if (user != null)
            unpaidCoins.merge(user, 10, Integer::sum);
        return new StubServer.Reply(200, "text/html", VIDEO_PAGE);
    }

    private static StubServer.Reply currency(StubServer.Request request) {
        String user = request.query.get("uid");
        if (user == null)
            return new StubServer.Reply(400, "application/json", "{\"code\":\"ERROR_INVALID_USER\",\"message\":\"no user\"}");
        Integer coins = unpaidCoins.remove(user);
        return StubServer.Reply.json("{\"delta_of_coins\":" + (coins == null ? 0 : coins) + "}");
    }
}
