// Stand-in for the Google Maps web API on maps.google.com: /maps/api/geocode/json and
// /maps/api/directions/json. It geocodes and routes nothing itself: each request is answered with
// the response file that the run or test gave for that API with answer(), and its query is
// recorded. An API with no file given answers 404.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMapsEndpoints implements HttpHandler {
    private static final Map<String, File> answers = Collections.synchronizedMap(new HashMap<String, File>());
    private static final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

    /** Serves the API paths on server, with no answers given and no queries recorded. */
    static void register(StubServer server) {
        answers.clear();
        queries.clear();
        server.handle("/maps/api/", new GoogleMapsEndpoints());
    }

    /** Requests to api ("geocode" or "directions") get file's content from now on. */
    public static void answer(String api, File file) {
        answers.put(api, file);
    }

    /** Each query received so far, decoded, as "api?query". */
    public static List<String> queries() {
        synchronized (queries) {
            return new ArrayList<String>(queries);
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/maps/api/".length()).replace("/json", "");
        String query = exchange.getRequestURI().getRawQuery();
        queries.add(api + "?" + (query == null ? "" : URLDecoder.decode(query, "UTF-8")));
        File file = answers.get(api);
        if (file == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()));
    }
}
