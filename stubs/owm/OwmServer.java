/*
 * Stand-in for OpenWeatherMap's current-weather call (GET /data/2.5/weather), which this machine
 * can't reach. It answers from places.csv beside it (name, latitude, longitude, temperature in
 * Celsius) with the place nearest the given lat and lon, in the units asked for (standard Kelvin,
 * metric Celsius, imperial Fahrenheit), and refuses a call without an appid with 401 as the real
 * service does. Run: java stubs/owm/OwmServer.java [PORT]; it listens on 127.0.0.1 only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OwmServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path places = Path.of(System.getProperty("owm.places", "stubs/owm/places.csv"));
        List<String[]> rows = Files.readAllLines(places).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#")).map(line -> line.split(",")).toList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, rows));
        server.start();
        System.out.println("listening on http://127.0.0.1:" + port);
    }

    private static void answer(HttpExchange exchange, List<String[]> places) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        // Any non-empty appid passes here, while the real service also answers 401 to a key it
        // does not know.
        if (query.getOrDefault("appid", "").isEmpty()) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key. Please see https://openweathermap.org/faq#error401 for more info.\"}");
            return;
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double distance = distance(lat, lon, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        // Temperatures come from the fixed rows of places.csv, not live readings, so the same
        // place always gives the same value.
        double celsius = Double.parseDouble(nearest[3]);
        String units = query.getOrDefault("units", "standard");
        double temperature = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        // The body holds only coord, main.temp, name and cod, far fewer fields than the real
        // service returns.
        send(exchange, 200, String.format(Locale.US,
                "{\"coord\":{\"lon\":%s,\"lat\":%s},\"main\":{\"temp\":%.2f},\"name\":\"%s\",\"cod\":200}",
                nearest[2], nearest[1], temperature, nearest[0]));
    }

    /** The great-circle angle between two points, in radians. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        return Math.acos(Math.min(1, Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl)));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
