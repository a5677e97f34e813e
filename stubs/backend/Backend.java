/*
 * Stand-in for the app's own backend, which can't be had here. It does the real work from the
 * seed data beside it (seed.tsv, icons/), keeps its state in memory while it runs, and listens on
 * 127.0.0.1 on the port that its caller chooses (0: any free one). It prints
 * "listening on http://127.0.0.1:PORT/" once it serves. JDK alone, so it runs without a build:
 *
 *     java stubs/backend/Backend.java [port] [folder of seed.tsv]
 *
 * Every answer that the app treats as a success is {"code":"200","result":...}; a failure has
 * another HTTP status and code.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    record Category(String objectId, String name) {
    }

    record Video(String objectId, String categoryId, int videoNumber, String youtubeId, String createdAt,
                 String name, String description) {
    }

    /** A request's fields: form-encoded ones may repeat (categories[]), JSON ones are flat. */
    static class Fields extends HashMap<String, List<String>> {
        String get(String name) {
            List<String> values = super.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> all(String name) {
            return getOrDefault(name, List.of());
        }
    }

    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Pattern JSON_FIELD =
            Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    private final Path folder;
    private final Map<String, Category> categories = new LinkedHashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Map<String, List<String>> installations = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Set<String>> watchLater = new HashMap<>();
    private final Map<String, List<Integer>> ratings = new HashMap<>();
    private final Map<String, Integer> shares = new HashMap<>();
    private String base;

    Backend(Path folder) throws IOException {
        this.folder = folder;
        for (String line : Files.readAllLines(folder.resolve("seed.tsv"))) {
            String[] f = line.split("\t");
            if (f[0].equals("category")) {
                categories.put(f[1], new Category(f[1], f[2]));
            } else if (f[0].equals("video")) {
                videos.put(f[1], new Video(f[1], f[2], Integer.parseInt(f[3]), f[4], f[5], f[6], f[7]));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Backend backend = new Backend(Path.of(args.length > 1 ? args[1] : "stubs/backend"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        backend.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.out.println("listening on " + backend.base);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("icons/")) {
                Path icon = folder.resolve("icons").resolve(Path.of(path).getFileName());
                if (!Files.isRegularFile(icon)) {
                    throw new Failure(404, "no icon " + path);
                }
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, Files.readAllBytes(icon));
                return;
            }
            Fields fields = fields(exchange);
            String result = switch (path) {
                case "categories" -> categories();
                case "installation" -> installation(fields);
                case "v1/videos" -> videos(fields);
                case "like", "unlike" -> mark(likes, fields, path.equals("like"));
                case "v1/add-watch-later", "v1/remove-watch-later" ->
                        mark(watchLater, fields, path.equals("v1/add-watch-later"));
                case "rate" -> rate(fields);
                case "share" -> share(fields);
                default -> throw new Failure(404, "no such path " + path);
            };
            sendJson(exchange, 200, "{\"code\":\"200\",\"result\":" + result + "}");
        } catch (Failure failure) {
            sendJson(exchange, failure.status,
                    "{\"code\":\"" + failure.status + "\",\"message\":" + quote(failure.getMessage()) + "}");
        }
    }

    private String categories() {
        List<String> result = new ArrayList<>();
        for (Category category : categories.values()) {
            String icon = quote(base + "icons/" + category.objectId() + ".png");
            result.add("{\"name\":" + quote(category.name()) + ",\"objectId\":" + quote(category.objectId())
                    + ",\"mdpi\":" + icon + ",\"hdpi\":" + icon + ",\"xhdpi\":" + icon + ",\"xxhdpi\":" + icon + "}");
        }
        return "[" + String.join(",", result) + "]";
    }

    private String installation(Fields fields) throws Failure {
        String email = required(fields, "email");
        String installationId = required(fields, "installationId");
        List<String> chosen = fields.all("categories[]");
        if (chosen.isEmpty()) {
            throw new Failure(400, "no categories");
        }
        for (String id : chosen) {
            if (!categories.containsKey(id)) {
                throw new Failure(400, "unknown category " + id);
            }
        }
        installations.put(installationId, List.copyOf(chosen));
        System.out.println("installation " + installationId + " of " + email + ": " + chosen);
        List<String> ids = new ArrayList<>();
        for (String id : chosen) {
            ids.add(quote(id));
        }
        return "{\"categories\":[" + String.join(",", ids) + "]}";
    }

    private String videos(Fields fields) throws Failure {
        int numRequested = number(fields, "numRequested");
        String installationId = fields.get("installationId");
        String requestType = required(fields, "requestType");
        List<Video> found = new ArrayList<>();
        if (requestType.equals("regular")) {
            String categoryId = required(fields, "categoryId");
            if (!categories.containsKey(categoryId)) {
                throw new Failure(404, "unknown category " + categoryId);
            }
            int after = fields.get("endIndex") == null ? Integer.MIN_VALUE : number(fields, "endIndex");
            for (Video video : videos.values()) {
                if (video.categoryId().equals(categoryId) && video.videoNumber() > after) {
                    found.add(video);
                }
            }
            found.sort((a, b) -> Integer.compare(a.videoNumber(), b.videoNumber()));
        } else if (requestType.equals("favorite") || requestType.equals("watch_later")) {
            Set<String> marked = (requestType.equals("favorite") ? likes : watchLater)
                    .getOrDefault(installationId, Set.of());
            for (Video video : videos.values()) {
                if (marked.contains(video.objectId())) {
                    found.add(video);
                }
            }
            int skip = fields.get("endIndex") == null ? 0 : number(fields, "endIndex");
            found = found.subList(Math.min(skip, found.size()), found.size());
        } else {
            throw new Failure(400, "unknown requestType " + requestType);
        }
        List<String> result = new ArrayList<>();
        for (Video video : found.subList(0, Math.min(numRequested, found.size()))) {
            result.add(json(video, installationId));
        }
        return "[" + String.join(",", result) + "]";
    }

    private String json(Video video, String installationId) {
        return "{\"name\":" + quote(video.name()) + ",\"description\":" + quote(video.description())
                + ",\"url\":" + quote("https://www.youtube.com/watch?v=" + video.youtubeId())
                + ",\"videoNumber\":\"" + video.videoNumber() + "\",\"objectId\":" + quote(video.objectId())
                + ",\"createdAt\":" + quote(video.createdAt()) + ",\"updatedAt\":" + quote(video.createdAt())
                + ",\"rating\":\"" + rating(video.objectId()) + "\""
                + ",\"isLiked\":" + likes.getOrDefault(installationId, Set.of()).contains(video.objectId())
                + ",\"isWatchLater\":" + watchLater.getOrDefault(installationId, Set.of()).contains(video.objectId()) + "}";
    }

    private String mark(Map<String, Set<String>> marks, Fields fields, boolean set) throws Failure {
        Video video = video(fields);
        Set<String> marked = marks.computeIfAbsent(required(fields, "installationId"), k -> new HashSet<>());
        if (set) {
            marked.add(video.objectId());
        } else {
            marked.remove(video.objectId());
        }
        return String.valueOf(set);
    }

    private String rate(Fields fields) throws Failure {
        Video video = video(fields);
        int rating = number(fields, "rating");
        if (rating < 0 || rating > 5) {
            throw new Failure(400, "rating out of 0..5: " + rating);
        }
        ratings.computeIfAbsent(video.objectId(), k -> new ArrayList<>()).add(rating);
        return quote(rating(video.objectId()));
    }

    private String rating(String videoId) {
        List<Integer> given = ratings.getOrDefault(videoId, List.of());
        double mean = given.stream().mapToInt(Integer::intValue).average().orElse(0);
        return mean == Math.rint(mean) ? String.valueOf((int) mean) : String.valueOf(mean);
    }

    private String share(Fields fields) throws Failure {
        Video video = video(fields);
        int count = shares.merge(video.objectId(), 1, Integer::sum);
        System.out.println("share of " + video.objectId() + ", now " + count);
        return String.valueOf(count);
    }

    private Video video(Fields fields) throws Failure {
        Video video = videos.get(required(fields, "videoId"));
        if (video == null) {
            throw new Failure(404, "unknown video " + fields.get("videoId"));
        }
        return video;
    }

    private static String required(Fields fields, String name) throws Failure {
        String value = fields.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "missing " + name);
        }
        return value;
    }

    private static int number(Fields fields, String name) throws Failure {
        try {
            return Integer.parseInt(required(fields, name));
        } catch (NumberFormatException e) {
            throw new Failure(400, name + " is no whole number");
        }
    }

    /** Reads a form-encoded or a flat JSON body. */
    private static Fields fields(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Fields fields = new Fields();
        if (body.startsWith("{")) {
            Matcher m = JSON_FIELD.matcher(body);
            while (m.find()) {
                String value = m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3);
                fields.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(value);
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
