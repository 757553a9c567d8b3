/*
 * Stand-in for the service library's server: the transfer manager's actions under /api/ (the
 * action is a GET param) and the GDPR events under /gdpr/. Points the "mrgs.host" property at the
 * stub server. Receipt checks answer unpaid unless a test's own call accepts the next one.
 */
package host;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MrgsBackend {

    private static final Map<String, StubServer.Handler> actions = new ConcurrentHashMap<>();
    private static final Map<String, String> authCodes = new ConcurrentHashMap<>();
    private static final AtomicInteger acceptedReceipts = new AtomicInteger();
    private static StubServer server;

    private MrgsBackend() {
    }

    static void install(StubServer stubServer) {
        server = stubServer;
        server.handle("/api/", MrgsBackend::api);
        server.handle("/gdpr/", request -> reply(map("status", "ok", "action", request.query.get("action"),
                "received", server.received("/gdpr/").size())));
        action("BankCheckReceipt", MrgsBackend::checkReceipt);
        action("my_games_support_auth", MrgsBackend::supportAuth);
        action("getServerData", request -> reply(map("action", "getServerData",
                "serverData", map("time", System.currentTimeMillis() / 1000, "appId", request.query.get("appId")),
                "promoBanners", map())));
        action("pushToken", MrgsBackend::pushToken);
        System.setProperty("mrgs.host", server.url());
    }

    /** Lets another backend answer one more action of the transfer manager. */
    public static void action(String name, StubServer.Handler handler) {
        actions.put(name, handler);
    }

    /** A test's own call: the next receipt check answers paid. */
    public static void acceptNextReceipt() {
        acceptedReceipts.incrementAndGet();
    }

    /** The auth code last handed to a user of the support screen, or null. */
    public static String authCode(String userId) {
        return authCodes.get(userId);
    }

    private static StubServer.Reply api(StubServer.Request request) throws java.io.IOException {
        String action = request.query.get("action");
        StubServer.Handler handler = action == null ? null : actions.get(action);
        if (handler != null)
            return handler.handle(request);
        if (action == null)
            return new StubServer.Reply(400, "application/json", "{\"errorText\":\"no action\"}");
        // Metrics, users and other reports: kept (the server records every request) and counted.
        int count = 0;
        for (StubServer.Request r : server.received("/api/"))
            if (action.equals(r.query.get("action")))
                count++;
        return reply(map("action", action, "response", "OK", "count", count));
    }

    /** "sq" names the product whose receipt was checked (the billing takes it as the SKU). */
    private static StubServer.Reply checkReceipt(StubServer.Request request) {
        Map<String, Object> answer = map("action", "BankCheckReceipt", "sq", request.params.getOrDefault("productSku", ""));
        if (acceptedReceipts.getAndUpdate(n -> Math.max(0, n - 1)) > 0)
            answer.put("response", "OK");
        else
            answer.put("errorText", "receipt not accepted");
        return reply(answer);
    }

    private static StubServer.Reply supportAuth(StubServer.Request request) {
        String userId = request.params.get("user_id");
        if (request.params.get("project_id") == null || userId == null)
            return reply(map("action", "my_games_support_auth", "errorText", "no project or user"));
        String code = UUID.randomUUID().toString().replace("-", "");
        authCodes.put(userId, code);
        return reply(map("action", "my_games_support_auth", "response", map("code", code, "expires", 3600)));
    }

    private static StubServer.Reply pushToken(StubServer.Request request) {
        String token = request.params.get("token");
        if (token == null || token.isEmpty())
            return reply(map("action", "pushToken", "errorText", "no token"));
        return reply(map("action", "pushToken", "response", "OK"));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static StubServer.Reply reply(Map<String, Object> answer) {
        return StubServer.Reply.json(new JSONObject(answer).toString());
    }
}
