/*
 * Stand-in for the backends this program talks to: the service library's server (transfer
 * manager, receipt checks, support auth, GDPR, metrics), the helpdesk API and the ads server.
 * One small HTTP server on 127.0.0.1 and a free port; each backend installs its handlers and
 * points the program's setting at this server. Answers are computed from what it received.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** What a backend answers for one request. */
    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        /** The query and, for a form body, the form's fields. */
        public final Map<String, String> params;

        Request(String path, Map<String, String> query, Map<String, String> headers, Map<String, String> params) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.params = params;
        }
    }

    public static final class Reply {
        public final int code;
        public final String contentType;
        public final String body;

        public Reply(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String body) {
            return new Reply(200, "application/json", body);
        }
    }

    private static StubServer instance;

    private final HttpServer server;
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server once and installs every backend; later calls return the same server. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Each backend: static void install(StubServer server)
            SupportBackend.install(instance);
            MrgsBackend.install(instance);
            AdsBackend.install(instance);
        }
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Requests received so far, oldest first, whose path starts with the given prefix. */
    public List<Request> received(String pathPrefix) {
        List<Request> result = new ArrayList<>();
        synchronized (received) {
            for (Request r : received)
                if (r.path.startsWith(pathPrefix))
                    result.add(r);
        }
        return result;
    }

    public void handle(String pathPrefix, Handler handler) {
        server.createContext(pathPrefix, exchange -> serve(exchange, handler));
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        try {
            String body = read(exchange.getRequestBody());
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            Map<String, String> params = new LinkedHashMap<>(query);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded"))
                params.putAll(parse(body));
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            Request request = new Request(exchange.getRequestURI().getPath(), query, headers, params);
            received.add(request);
            Reply reply = handler.handle(request);
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Parses "a=1&b=2" (URL-encoded) into a map; anything else gives what it can. */
    public static Map<String, String> parse(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty())
            return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
