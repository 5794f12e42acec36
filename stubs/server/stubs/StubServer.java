// Stand-in web server for the hosts that the code names (stubs/hosts maps them to 127.0.0.1).
// Compiled for the tests and the start, not into the app. Plain HTTP on port 80, HTTPS on 443 with
// the key that the build makes with keytool (target/stub-keystore.jks).
// Paths it serves: Lottusse content from a content folder (any path not claimed by a handler added
// with handle()); other stand-ins add their own paths with handle().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.OpenSSLProvider;

public class StubServer {
    private static StubServer running;
    // Where stubs/hosts points the names: 127.0.0.1, or another loopback address for a second run
    // beside this one.
    private static final InetAddress ADDRESS;
    static {
        try {
            ADDRESS = InetAddress.getByName("content-live.example");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final HttpServer http;
    private final HttpsServer https;
    private final Map<String, HttpHandler> handlers = Collections.synchronizedMap(new LinkedHashMap<String, HttpHandler>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile File contentDir;
    private volatile CountDownLatch gate;

    /**
     * Starts the one server of this process on contentDir, or points the running one at it, with
     * no requests recorded.
     */
    public static synchronized StubServer start(File contentDir) throws Exception {
        if (running == null) {
            running = new StubServer(contentDir);
        }
        running.contentDir = contentDir;
        running.requests.clear();
        MmmEndpoints.serve(running);
        running.release();
        GoogleMapsEndpoints.register(running);
        BitlyEndpoints.register(running);
        return running;
    }

    private StubServer(File contentDir) throws Exception {
        this.contentDir = contentDir;
        HttpHandler dispatch = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        http.createContext("/", dispatch);
        https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", dispatch);
        http.start();
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // Conscrypt, the TLS provider that Robolectric installs for each test: the JDK's own
        // provider fails its handshakes while Conscrypt is installed.
        SSLContext context = SSLContext.getInstance("TLS", new OpenSSLProvider());
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Serves paths starting with prefix through handler instead of the content folder. */
    public void handle(String prefix, HttpHandler handler) {
        handlers.put(prefix, handler);
    }

    /** Requests wait from now until release(), 30 seconds at most. */
    public void hold() {
        gate = new CountDownLatch(1);
    }

    public void release() {
        CountDownLatch held = gate;
        gate = null;
        if (held != null) {
            held.countDown();
        }
    }

    public void setContentDir(File contentDir) {
        this.contentDir = contentDir;
    }

    /** Each request seen so far, as "METHOD host/path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        CountDownLatch held = gate;
        if (held != null) {
            try {
                held.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + path + (query == null ? "" : "?" + query));
        try {
            HttpHandler handler = null;
            synchronized (handlers) {
                for (Map.Entry<String, HttpHandler> entry : handlers.entrySet()) {
                    if (path.startsWith(entry.getKey())) {
                        handler = entry.getValue();
                    }
                }
            }
            if (handler != null) {
                handler.handle(exchange);
            } else {
                serveContent(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Lottusse content: /client/app/version/REST is REST in the content folder, and
     * NAME_timestamp.json answers the modification time of NAME.json in seconds.
     */
    private void serveContent(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/", 5);
        if (parts.length < 5 || parts[4].contains("..")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String rest = parts[4];
        if (rest.endsWith("_timestamp.json")) {
            File file = new File(contentDir, rest.substring(0, rest.length() - "_timestamp.json".length()) + ".json");
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            sendText(exchange, 200, "{\"timestamp\": " + file.lastModified() / 1000 + "}");
            return;
        }
        File file = new File(contentDir, rest);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, rest.endsWith(".json") ? "application/json" : "application/octet-stream",
                Files.readAllBytes(file.toPath()));
    }

    public static void sendText(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
