// Stand-in for the OMDb web service and its poster host, which can't be reached here: a small
// HTTP server on 127.0.0.1 that searches its own data (movies.tsv: id, title, year, type) and
// serves each movie's poster from posters/. The app keeps its own URLs: point the JVM's
// http.proxyHost / http.proxyPort at this server. Run from the project root:
//     java stubs/omdb/OmdbStandIn.java <port>
package omdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OmdbStandIn {

    private static final Path DIR = Paths.get("stubs", "omdb");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("OMDb stand-in on " + server.getAddress());
    }

    /** Starts the stand-in on 127.0.0.1 at the given port (0 for a free one). */
    public static HttpServer start(int port) throws IOException {
        List<String[]> movies = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve("movies.tsv"))) {
            movies.add(line.split("\t"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, movies));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> movies) throws IOException {
        // Through a proxy the request URI is absolute, e.g. http://www.omdbapi.com/?s=star
        URI uri = exchange.getRequestURI();
        if (uri.getPath().startsWith("/posters/")) {
            Path poster = DIR.resolve("posters").resolve(Paths.get(uri.getPath()).getFileName());
            if (Files.isRegularFile(poster)) {
                send(exchange, 200, "image/png", Files.readAllBytes(poster));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String query = param(uri.getRawQuery(), "s").toLowerCase();
        if (query.isEmpty()) {
            send(exchange, 200, "application/json",
                    "{\"Response\":\"False\",\"Error\":\"Nothing to search for.\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String posterBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/posters/";
        StringBuilder results = new StringBuilder();
        int count = 0;
        for (String[] movie : movies) {
            // Every word of the query must stand in the title.
            if (Arrays.stream(query.split("\\s+")).allMatch(movie[1].toLowerCase()::contains)) {
                results.append(count++ == 0 ? "" : ",").append(String.format(
                        "{\"Title\":\"%s\",\"Year\":\"%s\",\"imdbID\":\"%s\",\"Type\":\"%s\",\"Poster\":\"%s\"}",
                        movie[1], movie[2], movie[0], movie[3], posterBase + movie[0] + ".png"));
            }
        }
        String json = count == 0 ? "{\"Response\":\"False\",\"Error\":\"No movie matches the search.\"}"
                : "{\"Search\":[" + results + "],\"totalResults\":\"" + count + "\",\"Response\":\"True\"}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String param(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8).trim();
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
