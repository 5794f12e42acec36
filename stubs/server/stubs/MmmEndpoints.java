// Stand-in for the MMM push server's two endpoints, on push.example and push-staging.example
// (/v1/endpoints/checkin and /v1/endpoints/pullmessage). Registered by StubServer.start, which
// also clears what it recorded. checkin records the form fields of each check-in, in the order
// sent, and answers {"response_status":0}; pullmessage answers the messages that the run gives it
// as one JSON array, or the status and body the run gives with pullAnswer.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MmmEndpoints {
    private static final List<Map<String, String>> checkins = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static volatile int pullStatus;
    private static volatile String pullBody;

    /** Adds the two paths to server and forgets all check-ins and pull messages. */
    static void serve(StubServer server) {
        checkins.clear();
        pullMessages();
        server.handle("/v1/endpoints/checkin", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                checkins.add(formFields(exchange.getRequestBody()));
                StubServer.send(exchange, 200, "application/json", "{\"response_status\":0}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.handle("/v1/endpoints/pullmessage", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.send(exchange, pullStatus, "application/json", pullBody.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The form fields of each check-in received so far. */
    public static List<Map<String, String>> checkins() {
        synchronized (checkins) {
            return new ArrayList<Map<String, String>>(checkins);
        }
    }

    /** pullmessage answers these JSON objects as one array from now on. */
    public static void pullMessages(String... messages) {
        pullAnswer(200, "[" + String.join(",", messages) + "]");
    }

    /** pullmessage answers this status and body from now on. */
    public static void pullAnswer(int status, String body) {
        pullBody = body;
        pullStatus = status;
    }

    private static Map<String, String> formFields(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.length() > 0) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }
}
