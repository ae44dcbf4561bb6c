// Stand-in for the app's wallpaper API server, which cannot be had here. Plain JDK 17.
// Run: java stubs/server/WallpaperServer.java [port] [dataDir (default stubs/server)] [the app package it serves]
// Every reply is computed from dataDir/data.tsv by filtering, sorting and paging.
import com.sun.net.httpserver.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves a JSON wallpaper API and image files over HTTP, using rows read once from data.tsv at
 * start-up. main fills the shared cats map and walls list before the server starts, so the four
 * worker threads only read them afterwards. Each request goes through handle: paths under /images/
 * are read from the images folder, and any other request has its body parsed by form and answered
 * by reply. reply chooses data by method_name, combining type and colour filters with one of three
 * orders and pages of six. obj and str then render the result as JSON text.
 */
public class WallpaperServer {
    record Cat(String id, String name, String image) {}
    record Wall(String id, String name, Cat cat, String type, List<String> colors,
                int views, double rate, String date, String image, boolean featured) {}
    /**
     * Dates are compared as plain strings, so "newest" follows their lexical order.
     */
    static final Comparator<Wall> NEWEST = Comparator.comparing(Wall::date).reversed();
    static final Comparator<Wall> VIEWS = Comparator.comparingInt(Wall::views).reversed();
    /**
     * Equal rates fall back to views, highest first: of two walls rated 4.5 with 10 and 30 views,
     * the 30-view one comes first.
     */
    static final Comparator<Wall> RATE = Comparator.comparingDouble(Wall::rate).reversed().thenComparing(VIEWS);
    /**
     * Insertion order keeps the data.tsv order of categories, and get_home lists its categories
     * and sections in that order.
     */
    static final Map<String, Cat> cats = new LinkedHashMap<>();
    static final List<Wall> walls = new ArrayList<>();
    static Path images;
    /**
     * reply refuses any request whose package_name differs from this value, which the third
     * argument can replace.
     */
    static String app = "com.selnemex.cuties";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/server").toAbsolutePath().normalize();
        images = dir.resolve("images");
        if (args.length > 2) app = args[2];
        // Rows whose first field is neither C nor W are skipped. A W row looks up a category that
        // is already read, so its C row must come earlier in the file.
        for (String line : Files.readAllLines(dir.resolve("data.tsv"))) {
            String[] f = line.split("\t");
            if (f[0].equals("C")) cats.put(f[1], new Cat(f[1], f[2], f[3]));
            if (f[0].equals("W")) walls.add(new Wall(f[1], f[2], cats.get(f[3]), f[4], List.of(f[5].split(",")),
                    Integer.parseInt(f[6]), Double.parseDouble(f[7]), f[8], f[9], f[10].equals("1")));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", WallpaperServer::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("WallpaperServer listening on " + port);
    }

    static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/images/")) {
                // After normalize, the startsWith check keeps the file inside the images folder:
                // /images/../data.tsv normalizes to dir/data.tsv and gets a 404.
                Path file = images.resolve(path.substring(8)).normalize();
                boolean found = file.startsWith(images) && Files.isRegularFile(file);
                body = found ? Files.readAllBytes(file) : "not found".getBytes();
                status = found ? 200 : 404;
                type = found ? "image/png" : "text/plain";
            } else body = reply(form(new String(ex.getRequestBody().readAllBytes(), UTF_8))).getBytes(UTF_8);
        } catch (Exception e) {
            // Any exception, such as a non-numeric page, becomes a 500 reply whose message is the
            // exception text.
            status = 500;
            body = obj("success", "0", "authorised", "0", "message", "" + e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (var out = ex.getResponseBody()) { out.write(body); }
    }

    /**
     * A key without "=" maps to "", and a repeated key keeps its last value.
     */
    static Map<String, String> form(String body) {
        Map<String, String> q = new HashMap<>();
        for (String kv : body.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
        return q;
    }

    static String reply(Map<String, String> q) {
        String type = q.getOrDefault("wall_type", ""), colors = q.getOrDefault("colors", "");
        // An empty search text matches every wall, because contains("") is always true.
        String text = q.getOrDefault("search_text", "").replace("%20", " ").trim().toLowerCase();
        int page = Integer.parseInt(q.getOrDefault("page", "1").trim());
        Predicate<Wall> typed = w -> type.isEmpty() || w.type().equalsIgnoreCase(type);
        // A wall passes if it has any listed colour: colors=red,blue matches a wall with colours
        // blue and green.
        Predicate<Wall> f = typed.and(w -> colors.isEmpty() || Stream.of(colors.split(",")).anyMatch(w.colors()::contains));
        // Built on every request; it applies only the type filter, newest first.
        List<Wall> home = pick(typed, NEWEST).toList();
        Object[] data = switch (q.getOrDefault("method_name", "")) {
            case "get_app_details" -> new Object[] {"gif", "1", "colors", "1", "portrait", "1", "landscape", "1",
                    "square", "1", "login", "0", "favourites", "1", "color_list",
                    walls.stream().flatMap(w -> w.colors().stream()).distinct().map(WallpaperServer::str).toList()};
            // featured takes every featured wall, while latest and popular take six each. sections
            // keeps only categories that have at least one wall in home.
            case "get_home" -> new Object[] {"featured", json(home.stream().filter(Wall::featured)),
                    "latest", json(home.stream().limit(6)), "popular", json(pick(typed, VIEWS).limit(6)),
                    "categories", cats.values().stream().map(c -> obj("id", c.id(), "name", c.name(), "image", c.image())).toList(),
                    "sections", cats.values().stream().filter(c -> home.stream().anyMatch(in(c))).map(c ->
                            obj("id", c.id(), "name", c.name(), "wallpapers", json(home.stream().filter(in(c))))).toList()};
            case "get_latest" -> paged(f, NEWEST, page);
            case "get_wallpaper_most_viewed" -> paged(f, VIEWS, page);
            case "get_wallpaper_most_rated" -> paged(f, RATE, page);
            case "get_wallpaper" -> paged(f.and(in(cats.get(q.get("cat_id")))), NEWEST, page);
            // Search results are not paged. The name and category name are joined by a newline so
            // that one match cannot span both.
            case "search_wallpaper" -> new Object[] {"wallpapers", json(pick(f.and(w ->
                    (w.name() + "\n" + w.cat().name()).toLowerCase().contains(text)), NEWEST))};
            default -> null;
        };
        // data is computed before this check, so a wrong package gets authorised -1 even for an
        // unknown method, while a bad page number still ends in a 500.
        if (!app.equals(q.get("package_name")))
            return obj("success", "1", "authorised", "-1", "message", "This app is not authorised to use this server.");
        if (data == null) return obj("success", "0", "authorised", "1", "message", "Unknown method_name");
        return obj(Stream.concat(Stream.of("success", "1", "authorised", "1", "message", ""), Stream.of(data)).toArray());
    }

    static Predicate<Wall> in(Cat cat) { return w -> w.cat() == cat; }

    static Stream<Wall> pick(Predicate<Wall> filter, Comparator<Wall> order) {
        return walls.stream().filter(filter).sorted(order);
    }

    static Object[] paged(Predicate<Wall> filter, Comparator<Wall> order, int page) {
        // Page 3 skips 12 walls and returns walls 13 to 18. A page of 0 or less gives the first
        // page.
        return new Object[] {"wallpapers", json(pick(filter, order).skip(Math.max(0, page - 1) * 6L).limit(6))};
    }

    static List<String> json(Stream<Wall> walls) {
        // Numbers are sent as JSON strings: a rate of 4.5 becomes "4.5".
        return walls.map(w -> obj("id", w.id(), "name", w.name(), "cat_id", w.cat().id(), "cat_name", w.cat().name(),
                "type", w.type(), "colors", String.join(",", w.colors()), "views", "" + w.views(), "rate", "" + w.rate(),
                "date", w.date(), "image", w.image())).toList();
    }

    // Alternating keys and values: a String value becomes a JSON string, a List (of ready JSON) an array.
    static String obj(Object... kv) {
        // For example, obj("a", "1", "b", List.of("{}")) gives {"a":"1","b":[{}]}. Keys and
        // non-list values must be Strings.
        StringJoiner out = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) out.add(str((String) kv[i]) + ":" + (kv[i + 1] instanceof List<?> l
                ? "[" + String.join(",", l.stream().map(String::valueOf).toList()) + "]" : str((String) kv[i + 1])));
        return out.toString();
    }

    static String str(String s) {
        // Backslashes are escaped first, so the backslashes added before quotes are not doubled.
        // Control characters such as tab become spaces.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\x00-\\x1f]", " ") + '"';
    }
}
