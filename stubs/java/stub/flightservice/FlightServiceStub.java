// Stand-in for the flight information web service (not reachable here): see the class comment and README.
package stub.flightservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the flight information web service (the "aerodatabox" provider of
 * syveno.com.traveler.flyinfo), which cannot be reached here. It is a small working HTTP server on
 * the loopback address that answers flight status look-ups from the flight data it holds.
 *
 * The app's lookup.FlightLookup calls
 *   GET {base}/flights/number/{flight number}/{yyyy-MM-dd}
 * where {base} is the app preference "flight_service_url" (default: string resource
 * R.string.flight_service_url = http://127.0.0.1:8089). The answer is HTTP 200 with a JSON array
 * of FlightResponseItem (the shape the app's Moshi models read), or 404 when the flight is unknown
 * on that date. The flight number is matched without spaces and case-insensitively ("LH 123" = "lh123").
 *
 * Changing a flight's status (for tests and by hand):
 *   PUT or POST {base}/flights/number/{number}/{date}?status=Delayed  (one of the 13 AdbStatus names)
 * or, in the same JVM, {@link #put}.
 *
 * Start:
 *   java -cp <classes> stub.flightservice.FlightServiceStub [port [flights-file]]
 *   (port 8089 by default; the file has one flight a line:
 *    number;date;status;fromName;fromLat;fromLon;departureLocal;toName;toLat;toLon;arrivalLocal
 *    with local times as ISO offset date-times, e.g. 2030-01-01T10:15+01:00; '#' starts a comment)
 * or in a test: FlightServiceStub s = FlightServiceStub.start(0); ... s.baseUrl(); s.stop();
 */
public final class FlightServiceStub {

    /** The status names the app's AdbStatus enum accepts. */
    public static final List<String> STATUSES = Arrays.asList("Unknown", "Expected", "EnRoute", "CheckIn",
            "Boarding", "GateClosed", "Departed", "Delayed", "Approaching", "Arrived", "Canceled", "Diverted",
            "CanceledUncertain");

    private static final DateTimeFormatter UTC_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm'Z'", Locale.ROOT);

    /** One flight on one date. */
    public static final class Flight {
        public final String number;
        public final String date;
        public volatile String status;
        public final String fromName;
        public final double fromLat, fromLon;
        public final String departureLocal;
        public final String toName;
        public final double toLat, toLon;
        public final String arrivalLocal;
        public volatile String lastUpdatedUtc;

        public Flight(String number, String date, String status, String fromName, double fromLat, double fromLon,
                      String departureLocal, String toName, double toLat, double toLon, String arrivalLocal) {
            this.number = number;
            this.date = date;
            this.status = status;
            this.fromName = fromName;
            this.fromLat = fromLat;
            this.fromLon = fromLon;
            this.departureLocal = departureLocal;
            this.toName = toName;
            this.toLat = toLat;
            this.toLon = toLon;
            this.arrivalLocal = arrivalLocal;
            this.lastUpdatedUtc = OffsetDateTime.now(ZoneOffset.UTC).format(UTC_FORMAT);
        }
    }

    private final Map<String, Flight> flights = new LinkedHashMap<>();
    private final HttpServer server;

    private FlightServiceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/flights/number/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free port) holding no flights. */
    public static FlightServiceStub start(int port) throws IOException {
        FlightServiceStub stub = new FlightServiceStub(port);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        FlightServiceStub stub = start(port);
        if (args.length > 1) {
            stub.load(args[1]);
        } else {
            stub.put(new Flight("LH123", "2030-01-01", "Delayed", "Berlin Brandenburg", 52.3667, 13.5033,
                    "2030-01-01T10:15+01:00", "Rome Fiumicino", 41.8003, 12.2389, "2030-01-01T12:20+01:00"));
        }
        System.out.println("Flight service stand-in on " + stub.baseUrl() + " holding " + stub.flights.size() + " flight(s)");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to put into the app preference "flight_service_url". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds or replaces a flight. */
    public synchronized void put(Flight flight) {
        checkStatus(flight.status);
        flights.put(key(flight.number, flight.date), flight);
    }

    /** Sets the status of a flight already held; false when there is no such flight. */
    public synchronized boolean setStatus(String number, String date, String status) {
        checkStatus(status);
        Flight flight = flights.get(key(number, date));
        if (flight == null) return false;
        flight.status = status;
        flight.lastUpdatedUtc = OffsetDateTime.now(ZoneOffset.UTC).format(UTC_FORMAT);
        return true;
    }

    /** Reads flights from a file in the format given in the class comment. */
    public void load(String file) throws IOException {
        try (BufferedReader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(";");
                if (f.length != 11) throw new IOException("Expected 11 fields: " + line);
                put(new Flight(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), Double.parseDouble(f[4].trim()),
                        Double.parseDouble(f[5].trim()), f[6].trim(), f[7].trim(), Double.parseDouble(f[8].trim()),
                        Double.parseDouble(f[9].trim()), f[10].trim()));
            }
        }
    }

    private static void checkStatus(String status) {
        if (!STATUSES.contains(status)) throw new IllegalArgumentException("Unknown flight status: " + status);
    }

    private static String key(String number, String date) {
        return number.replace(" ", "").toUpperCase(Locale.ROOT) + "/" + date;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // path: /flights/number/{number}/{date}
            String[] parts = exchange.getRequestURI().getRawPath().split("/");
            if (parts.length != 5) {
                send(exchange, 400, "{\"message\":\"expected /flights/number/{number}/{yyyy-MM-dd}\"}");
                return;
            }
            String number = URLDecoder.decode(parts[3], "UTF-8");
            String date = parts[4];
            String method = exchange.getRequestMethod();
            if ("PUT".equals(method) || "POST".equals(method)) {
                String status = queryParam(exchange.getRequestURI().getRawQuery(), "status");
                if (status == null || !STATUSES.contains(status)) {
                    send(exchange, 400, "{\"message\":\"status must be one of " + STATUSES + "\"}");
                } else if (setStatus(number, date, status)) {
                    send(exchange, 204, null);
                } else {
                    send(exchange, 404, "{\"message\":\"no such flight\"}");
                }
                return;
            }
            if (!"GET".equals(method)) {
                send(exchange, 405, null);
                return;
            }
            Flight flight;
            synchronized (this) {
                flight = flights.get(key(number, date));
            }
            if (flight == null) {
                send(exchange, 404, "{\"message\":\"no flight " + json(number) + " on " + json(date) + "\"}");
            } else {
                send(exchange, 200, "[" + toJson(flight) + "]");
            }
        } finally {
            exchange.close();
        }
    }

    private static String queryParam(String rawQuery, String name) throws IOException {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One FlightResponseItem. */
    static String toJson(Flight f) {
        double km = distanceKm(f.fromLat, f.fromLon, f.toLat, f.toLon);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"greatCircleDistance\":{")
                .append("\"meter\":").append(round(km * 1000.0))
                .append(",\"km\":").append(round(km))
                .append(",\"mile\":").append(round(km / 1.609344))
                .append(",\"nm\":").append(round(km / 1.852))
                .append(",\"feet\":").append(round(km * 3280.8399))
                .append("},");
        sb.append("\"departure\":").append(movement(f.fromName, f.fromLat, f.fromLon, f.departureLocal)).append(',');
        sb.append("\"arrival\":").append(movement(f.toName, f.toLat, f.toLon, f.arrivalLocal)).append(',');
        sb.append("\"lastUpdatedUtc\":\"").append(json(f.lastUpdatedUtc)).append("\",");
        sb.append("\"number\":\"").append(json(f.number)).append("\",");
        sb.append("\"status\":\"").append(json(f.status)).append("\",");
        sb.append("\"codeshareStatus\":\"IsOperator\",");
        sb.append("\"isCargo\":false}");
        return sb.toString();
    }

    private static String movement(String name, double lat, double lon, String local) {
        StringBuilder sb = new StringBuilder("{\"airport\":{\"name\":\"").append(json(name))
                .append("\",\"location\":{\"lat\":").append(lat).append(",\"lon\":").append(lon).append("}}");
        if (local != null && !local.isEmpty()) {
            sb.append(",\"scheduledTimeLocal\":\"").append(json(local)).append('"');
            sb.append(",\"scheduledTimeUtc\":\"")
                    .append(OffsetDateTime.parse(local).withOffsetSameInstant(ZoneOffset.UTC).format(UTC_FORMAT)).append('"');
        }
        return sb.append(",\"quality\":[\"Basic\"]}").toString();
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }
}
