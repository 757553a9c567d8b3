/*
 * Stand-in for the helpdesk API (MyGamesSupportApi's base and support site): answers which
 * support page a project uses from the projects it keeps. Points the "support.url" and
 * "support.site" settings at the stub server.
 */
package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SupportBackend {

    /** Project id to whether it uses the second support page. */
    private static final Map<String, Boolean> projects = new ConcurrentHashMap<>();

    private SupportBackend() {
    }

    /** Registers a project with the helpdesk; only registered projects get an answer. */
    public static void project(String projectId, boolean v2) {
        projects.put(projectId, v2);
    }

    static void install(StubServer server) {
        System.setProperty("support.url", server.url());
        System.setProperty("support.site", server.url());
        server.handle("/api/supports", request -> {
            String projectId = request.params.get("project_id");
            String userId = request.params.get("user_id");
            if (projectId == null || projectId.isEmpty() || userId == null || userId.isEmpty())
                return new StubServer.Reply(400, "application/json", "{\"error\":\"project_id and user_id are required\"}");
            Boolean v2 = projects.get(projectId);
            if (v2 == null)
                return new StubServer.Reply(404, "application/json", "{\"error\":\"unknown project\"}");
            return StubServer.Reply.json("{\"response\":" + v2 + "}");
        });
    }
}
