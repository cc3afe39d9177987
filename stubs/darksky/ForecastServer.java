/*
 * Stand-in for the Dark Sky forecast API (a service that is gone): a real HTTP server on this
 * machine. It answers GET /forecast/{key}/{lat},{lon},{time} (time in seconds) with the
 * "currently" block that FlightComputer.fetchWeather reads, in SI units, taken from the
 * observation in a small data file (observations.csv beside this file) that lies nearest to the
 * position and time asked for. The program reaches it through the system property
 * "weather.server".
 */
package darksky;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ForecastServer {
    private static final Pattern REQUEST = Pattern.compile("/forecast/[^/]+/([^,/]+),([^,/]+),([^,/]+)");

    /** Each row: time in seconds, latitude, longitude, temperature, wind speed, bearing, cloud cover. */
    private final List<double[]> observations = new ArrayList<>();
    private final HttpServer server;

    /**
     * Reads the observations (a header line, then rows of ISO time, latitude, longitude,
     * temperature °C, wind speed m/s, wind bearing degrees and cloud cover 0–1) and serves them
     * on a free port of this machine.
     */
    public ForecastServer(File observationFile) throws IOException {
        List<String> lines = Files.readAllLines(observationFile.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",");
            double[] row = new double[7];
            row[0] = Instant.parse(cells[0].trim()).getEpochSecond();
            for (int i = 1; i < 7; i++) {
                row[i] = Double.parseDouble(cells[i].trim());
            }
            observations.add(row);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The address to give the program as "weather.server". */
    public String address() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Matcher request = REQUEST.matcher(exchange.getRequestURI().getPath());
        double[] nearest = null;
        int status = 400;
        if (exchange.getRequestMethod().equals("GET") && request.matches()) {
            try {
                nearest = nearest(Double.parseDouble(request.group(1)), Double.parseDouble(request.group(2)), Long.parseLong(request.group(3)));
                status = nearest == null ? 404 : 200;
            } catch (NumberFormatException e) {
                status = 400;
            }
        }
        byte[] body = nearest == null ? new byte[0] : String.format(Locale.ROOT,
                "{\"currently\":{\"temperature\":%s,\"windSpeed\":%s,\"windBearing\":%s,\"cloudCover\":%s}}",
                nearest[3], nearest[4], nearest[5], nearest[6]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The nearest observation: a degree of latitude or longitude weighs as much as a day. */
    private double[] nearest(double latitude, double longitude, long seconds) {
        double[] best = null;
        double bestScore = Double.MAX_VALUE;
        for (double[] row : observations) {
            double score = Math.abs(row[1] - latitude) + Math.abs(row[2] - longitude) + Math.abs(row[0] - seconds) / 86400.0d;
            if (score < bestScore) {
                bestScore = score;
                best = row;
            }
        }
        return best;
    }
}
