/*
 * Stand-in for the weather services that the app's providers call (the real services can't be
 * reached from here). It answers their requests in each service's JSON shape for the cities in
 * cities.txt, computing each answer from the city's row and the request. Tests start it in-process;
 * the system property weather.server points the app at it.
 */
package weather.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WeatherServer {

    /** Answers one request: the JSON text, or null for "not found". */
    public interface Handler {
        String answer(String path, Map<String, String> query);
    }

    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 (port 0: any free port) with every service's handler. */
    public static WeatherServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        WeatherServer server = new WeatherServer(http);
        // One context per service path prefix; each service's handler is registered here.
        AccuWeatherHandler.register(server);
        WaqiHandler.register(server);
        server.register("/data/", new OpenWeatherService());
        server.register("/v2.0/", new WeatherBitService());
        server.register("/premium/v1/", new WorldWeatherService());
        http.start();
        return server;
    }

    void register(String prefix, Handler handler) {
        server.createContext(prefix, exchange -> reply(exchange, handler));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, Handler handler) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        String body;
        int status;
        try {
            body = handler.answer(exchange.getRequestURI().getPath(), query);
            status = body == null ? 404 : 200;
        } catch (IllegalArgumentException e) {
            body = null;
            status = 401;
        }
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("weather stand-in at " + server.baseUrl());
    }
}
