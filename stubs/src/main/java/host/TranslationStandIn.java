// Stand-in for the Cloud Translation v2 REST service; it translates nothing. It answers the v2 form
// (q, target, key) with "[<target>] " before the HTML-escaped q, and an error status without a key.
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class TranslationStandIn {
    private TranslationStandIn() {
    }

    // Listens on the loopback address; port 0 takes a free one
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", TranslationStandIn::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                // The first value of each parameter wins, with the URL query read before the form
                // body, so a second q gets no translation; the v2 service returns one translation
                // for each q.
                params.putIfAbsent(decode(keyValue[0]), decode(keyValue[1]));
            }
        }

        int status = 200;
        Object answer;
        if (params.getOrDefault("key", "").isEmpty()) {
            status = 403;
            answer = Map.of("error", Map.of("code", status, "message", "The request has no API key."));
        } else {
            String text = "[" + params.get("target") + "] " + escapeHtml(params.getOrDefault("q", ""));
            answer = Map.of("data", Map.of("translations", List.of(Map.of("translatedText", text))));
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
