/*
 * Stands in for the app's servers (the ~40 .example hosts it calls): a local HTTP server on
 * 127.0.0.1 that answers by path on the data of Store (seeded from stubs/backend/seed.json). The
 * app's ApiClient sends every URL's path here when ChildPreferences' "serverUrl" is set to
 * baseUrl(). Start: BackendServer.start() in tests, or `java ... backend.BackendServer 8089`.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackendServer {

    /** One endpoint. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Handler> routes = new TreeMap<>();
    private final Map<String, Handler> prefixRoutes = new TreeMap<>();
    private volatile boolean verbose;

    private BackendServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        // One class per area registers its paths; later areas add a line here.
        AccountRoutes.register(this);
        GroupRoutes.register(this);
        EstimoteCloudRoutes.register(this);
        RegisterRoutes.register(this);
        VehicleRoutes.register(this);
        HomeRoutes.register(this);
        MapsRoutes.register(this);
        TrackingRoutes.register(this);
        BeaconRoutes.register(this);
        MeetingRoutes.register(this);
        RoadsideRoutes.register(this);
        CourierRoutes.register(this);
        S3Routes.register(this);
    }

    /** Starts on a free loopback port with the seed data. */
    public static BackendServer start() {
        return start(0);
    }

    public static BackendServer start(int port) {
        return start(port, Store.load());
    }

    public static BackendServer start(int port, Store store) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            // One request at a time: the store needs no other locking, and the order of the
            // app's requests is kept.
            ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "backend-server");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            final BackendServer server = new BackendServer(http, executor, store);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.dispatch(exchange);
                }
            });
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend server on port " + port, e);
        }
    }

    /**
     * Registers an endpoint for an exact path ("/mobile/login"). A path ending in "/*"
     * ("/vehicle/pin-config/*") takes every path under it; the longest such prefix wins.
     */
    public synchronized void route(String path, Handler handler) {
        if (path.endsWith("/*")) {
            prefixRoutes.put(path.substring(0, path.length() - 1), handler);
        } else {
            routes.put(path, handler);
        }
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    synchronized Handler find(String path) {
        Handler handler = routes.get(path);
        if (handler == null && path.length() > 1 && path.endsWith("/")) {
            handler = routes.get(path.substring(0, path.length() - 1));
        }
        if (handler == null) {
            String best = null;
            for (String prefix : prefixRoutes.keySet()) {
                if ((path.startsWith(prefix) || (path + "/").equals(prefix))
                        && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            if (best != null) {
                handler = prefixRoutes.get(best);
            }
        }
        return handler;
    }

    /** Answers one request in-process (the same path as over HTTP); used by tests and tools. */
    public Response call(String method, String pathAndQuery, String body) {
        int q = pathAndQuery.indexOf('?');
        String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        String query = q < 0 ? null : pathAndQuery.substring(q + 1);
        byte[] raw = body == null ? new byte[0] : body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return answer(new Request(method, path, query, new TreeMap<String, java.util.List<String>>(), raw));
    }

    private Response answer(Request request) {
        Handler handler = find(request.path);
        if (handler == null) {
            return Response.error(404, "NOT_FOUND", "No endpoint for " + request.path);
        }
        try {
            Response response = handler.handle(request);
            return response != null ? response : Response.success(null);
        } catch (Exception e) {
            return Response.error(500, "SERVER_ERROR", e.toString());
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), raw);
            Response response = answer(request);
            if (verbose) {
                System.out.println(response.httpStatus + " " + request);
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            boolean head = "HEAD".equalsIgnoreCase(request.method);
            exchange.sendResponseHeaders(response.httpStatus, head || response.bytes.length == 0 ? -1 : response.bytes.length);
            if (!head && response.bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(response.bytes);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** java ... backend.BackendServer [port] [seed.json]: serves until the process ends. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Store store = args.length > 1 ? Store.load(args[1]) : Store.load();
        final BackendServer server = start(port, store);
        server.setVerbose(true);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("Backend server replacement at " + server.baseUrl()
                + " (set it as the app's server URL; Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
