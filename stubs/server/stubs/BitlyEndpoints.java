// Stand-in for bit.ly's shorten API (api.bit.ly/v3/shorten, format=txt): a small working
// replacement that gives one short link per long URL (the same link again for the same URL), as
// plain text, and an empty body when the uri parameter is missing.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BitlyEndpoints implements HttpHandler {
    private static final Map<String, String> links = new HashMap<String, String>();

    /** Serves the shorten path on server, with no links given out yet. */
    static void register(StubServer server) {
        synchronized (links) {
            links.clear();
        }
        server.handle("/v3/shorten", new BitlyEndpoints());
    }

    public void handle(HttpExchange exchange) throws IOException {
        String uri = null;
        String query = exchange.getRequestURI().getRawQuery();
        // Only the uri parameter is read, so login, apiKey and access_token, which bit.ly
        // requires, are never checked.
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("uri=")) {
                uri = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
        }
        if (uri == null || uri.isEmpty()) {
            StubServer.sendText(exchange, 200, "");
            return;
        }
        String link;
        synchronized (links) {
            link = links.get(uri);
            if (link == null) {
                link = "http://bit.ly/" + Integer.toString(links.size() + 1, 36);
                links.put(uri, link);
            }
        }
        StubServer.sendText(exchange, 200, link + "\n");
    }
}
