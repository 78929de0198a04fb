package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's catalogue API server, on the JDK's HTTP server and 127.0.0.1 only.
 * It serves the categories and games in the catalogue folder (system property api.catalogue, else
 * stubs/api/catalogue): categories.json, games.json, thumbs/*.png and games/ID/ (zipped on request).
 * Thumb and src.zip paths in the data are relative and are served under this server's url.
 * A hit on a game's view link adds one to its views; rating hits are counted in memory.
 */
public class ApiServer {
    private static final Pattern GAME_ROUTE =
            Pattern.compile("/games/(\\d+)/(index\\.zip|view|rate/(awesome|good|average|bad))");

    private final HttpServer server;
    private final File catalogue;
    private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> games = new LinkedHashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, byte[]> extra = new HashMap<>();
    private final Set<String> failing = new HashSet<>();

    private ApiServer(int port) throws IOException {
        catalogue = new File(System.getProperty("api.catalogue", "stubs/api/catalogue"));
        for (JsonObject category : load("categories.json")) categories.put(category.get("id").getAsInt(), category);
        for (JsonObject game : load("games.json")) games.put(game.get("id").getAsInt(), game);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port, or a free one for 0. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject game(int id) {
        return games.get(id);
    }

    public synchronized JsonObject category(int id) {
        return categories.get(id);
    }

    public synchronized void removeGame(int id) {
        games.remove(id);
    }

    public synchronized int ratings(int gameId, String rate) {
        return hits.getOrDefault(gameId + "/rate/" + rate, 0);
    }

    /** How many times the game's view link was hit. */
    public synchronized int views(int gameId) {
        return hits.getOrDefault(gameId + "/view", 0);
    }

    public synchronized void put(String path, byte[] body) {
        extra.put(path, body);
    }

    public synchronized void fail(String path) {
        failing.add(path);
    }

    private List<JsonObject> load(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(catalogue, name).toPath()), StandardCharsets.UTF_8);
        JsonArray array = new JsonParser().parse(text).getAsJsonArray();
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement element : array) records.add(element.getAsJsonObject());
        return records;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        Matcher route = GAME_ROUTE.matcher(path);

        if (failing.contains(path)) {
            send(exchange, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
        } else if (extra.containsKey(path)) {
            send(exchange, 200, "application/octet-stream", extra.get(path));
        } else if (path.equals("/games_categories")) {
            if (!query.equals("platform=app")) { send(exchange, 400, "text/plain", new byte[0]); return; }
            JsonArray list = new JsonArray();
            for (JsonObject category : categories.values()) list.add(withUrls(category));
            sendJson(exchange, "games_categories", list);
        } else if (path.equals("/games")) {
            if (!query.equals("platform=app&os=android")) { send(exchange, 400, "text/plain", new byte[0]); return; }
            JsonArray list = new JsonArray();
            for (JsonObject game : games.values()) list.add(withUrls(game));
            sendJson(exchange, "games", list);
        } else if (path.matches("/thumbs/[\\w-]+\\.png") && new File(catalogue, path).isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(catalogue, path).toPath()));
        } else if (route.matches() && games.containsKey(Integer.parseInt(route.group(1)))) {
            int id = Integer.parseInt(route.group(1));
            if (route.group(2).equals("index.zip")) {
                send(exchange, 200, "application/zip", zip(new File(catalogue, "games/" + id).toPath()));
                return;
            }
            hits.merge(id + "/" + route.group(2), 1, Integer::sum);
            if (route.group(2).equals("view")) {
                JsonObject game = games.get(id);
                game.addProperty("views", game.get("views").getAsInt() + 1);
            }
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A copy of the record with its relative paths made absolute and its play and rating links added. */
    private JsonObject withUrls(JsonObject record) {
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : record.entrySet()) answer.add(entry.getKey(), entry.getValue());
        JsonObject thumb = record.getAsJsonObject("thumb");
        JsonObject thumbUrls = new JsonObject();
        thumbUrls.addProperty("normal", url() + "/" + thumb.get("normal").getAsString());
        thumbUrls.addProperty("retina", url() + "/" + thumb.get("retina").getAsString());
        answer.add("thumb", thumbUrls);
        if (record.has("src")) {
            String game = url() + "/games/" + record.get("id").getAsInt();
            JsonObject src = new JsonObject();
            src.addProperty("zip", url() + "/" + record.getAsJsonObject("src").get("zip").getAsString());
            src.add("updated_at", record.getAsJsonObject("src").get("updated_at"));
            answer.add("src", src);
            JsonObject ratings = new JsonObject();
            for (String rate : new String[] {"awesome", "good", "average", "bad"}) {
                ratings.addProperty(rate, game + "/rate/" + rate);
            }
            answer.add("ratings", ratings);
            answer.addProperty("view_link", game + "/view");
        }
        return answer;
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder)) {
            for (Path file : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, String name, JsonArray list) throws IOException {
        JsonObject body = new JsonObject();
        body.add(name, list);
        send(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
