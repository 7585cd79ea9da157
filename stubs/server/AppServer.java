// The app's server replacement: a small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that
// answers the paths the app calls on www.photo-app.example and api.example from the data files in
// stubs/server/data, serves the cdn.example and docs.example files under data/www/<host>/, and keeps
// what the app posts (effect stats, feedback, no-ads purchases, login devices) in memory; feedback
// pictures are also written under target/server/feedback. Start alone: java -cp ... server.AppServer [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
    public static final int DEFAULT_PORT = 80;
    /** Most messages one /api/get_message answer holds; the client asks again after the last id. */
    private static final int MESSAGE_PAGE = 20;

    private final int port;
    private final File dataDir;
    private final File keepDir;
    private HttpServer http;
    private ExecutorService executor;

    /** type (filter, sticker, notification, newsfeed) -> effect or message id -> counter -> total */
    private final Map<String, Map<Long, Map<String, Long>>> stats = new LinkedHashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Set<String> paidUsers = new HashSet<>();
    /** uuid -> the device's login fields and its token */
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();

    public AppServer() {
        this(DEFAULT_PORT);
    }

    public AppServer(int port) {
        this(port, new File("stubs/server/data"), new File("target/server"));
    }

    public AppServer(int port, File dataDir, File keepDir) {
        this.port = port;
        this.dataDir = dataDir;
        this.keepDir = keepDir;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("AppServer on 127.0.0.1:" + server.port + ", data " + server.dataDir.getAbsolutePath());
    }

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public Map<String, Map<Long, Map<String, Long>>> getStats() {
        synchronized (stats) {
            return new LinkedHashMap<>(stats);
        }
    }

    public List<Map<String, Object>> getFeedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    public Set<String> getPaidUsers() {
        synchronized (paidUsers) {
            return new HashSet<>(paidUsers);
        }
    }

    public Map<String, Map<String, Object>> getDevices() {
        synchronized (devices) {
            return new LinkedHashMap<>(devices);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex);
            Object answer;
            switch (r.path) {
                case "/api/get_all_resources":
                    answer = allResources(r);
                    break;
                case "/api/get_recommend_resource":
                    answer = recommendResources(r);
                    break;
                case "/api/get_home_page_carousel":
                    answer = homeCarousel();
                    break;
                case "/api/get_message":
                case "/api/get_messages_list":
                    answer = messages(r);
                    break;
                case "/api/resource_stat":
                    answer = resourceStat(r);
                    break;
                case "/api/check_version_update":
                    answer = data("version.json");
                    break;
                case "/api/get_ads_config":
                    answer = data("ads_config.json");
                    break;
                case "/api/get_carousel_config":
                    answer = data("carousel_config.json");
                    break;
                case "/api/get_ecpm":
                    answer = data("ecpm.json");
                    break;
                case "/api/get_offer":
                    answer = offer(r);
                    break;
                case "/api/feedback":
                    answer = feedback(r);
                    break;
                case "/api/check_user_pay":
                    answer = checkUserPay(r);
                    break;
                case "/api/user_pay":
                    answer = userPay(r);
                    break;
                case "/login":
                    answer = login(r);
                    break;
                default:
                    staticFile(ex, r);
                    return;
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (BadRequest e) {
            send(ex, 400, "application/json; charset=utf-8", Json.write(error(e.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- effects catalogue (data/filters.json, data/stickers.json) ----

    /**
     * key "filter" or "sticker": with carousel=1 the store carousel (list "carousel"); with a
     * catelog, the effects of that catelog (or of the list of that name, e.g. "Recommend") as a flat
     * array; with neither, every catelog as [{catelog, effects}].
     * key "filter_NAME" or "sticker_NAME": the catalogue's list NAME, e.g. filter_show_homepage.
     */
    private Object allResources(Request r) throws IOException {
        String key = r.param("key");
        String type = key.startsWith("filter") ? "filter" : key.startsWith("sticker") ? "sticker" : null;
        if (type == null) {
            throw new BadRequest("unknown key " + key);
        }
        Map<String, Object> catalogue = catalogue(type);
        if (key.length() > type.length()) {
            String listName = key.substring(type.length() + 1);
            if (!lists(catalogue).containsKey(listName)) {
                throw new BadRequest("unknown key " + key);
            }
            return list(catalogue, listName, Collections.<Long>emptySet());
        }
        if (r.param("carousel").equals("1")) {
            return list(catalogue, "carousel", Collections.<Long>emptySet());
        }
        String catelog = r.param("catelog");
        if (catelog.isEmpty()) {
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> effect : effects(catalogue)) {
                groups.computeIfAbsent((String) effect.get("catelog"), k -> new ArrayList<>()).add(effect);
            }
            List<Object> result = new ArrayList<>();
            for (Map.Entry<String, List<Object>> group : groups.entrySet()) {
                result.add(map("catelog", group.getKey(), "effects", group.getValue()));
            }
            return result;
        }
        if (lists(catalogue).containsKey(catelog)) {
            return list(catalogue, catelog, Collections.<Long>emptySet());
        }
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> effect : effects(catalogue)) {
            if (catelog.equals(effect.get("catelog"))) {
                result.add(effect);
            }
        }
        return result;
    }

    /**
     * [{catelog: Default|First|Recommend, effects}] for key filter|sticker. res_list is the JSON
     * array of ids the app already holds; First and Recommend leave those out.
     */
    private Object recommendResources(Request r) throws IOException {
        String key = r.param("key");
        if (!key.equals("filter") && !key.equals("sticker")) {
            throw new BadRequest("unknown key " + key);
        }
        Set<Long> owned = new HashSet<>();
        String resList = r.param("res_list");
        for (Object id : array(resList)) {
            if (!(id instanceof Number)) {
                throw new BadRequest("res_list holds " + id);
            }
            owned.add(((Number) id).longValue());
        }
        Map<String, Object> catalogue = catalogue(key);
        List<Object> result = new ArrayList<>();
        result.add(map("catelog", "Default", "effects", list(catalogue, "Default", Collections.<Long>emptySet())));
        result.add(map("catelog", "First", "effects", list(catalogue, "First", owned)));
        result.add(map("catelog", "Recommend", "effects", list(catalogue, "Recommend", owned)));
        return result;
    }

    /** Filters and stickers of both catalogues' home_carousel lists; the app tells them apart by filter_mod. */
    private Object homeCarousel() throws IOException {
        List<Object> result = new ArrayList<>();
        result.addAll(list(catalogue("filter"), "home_carousel", Collections.<Long>emptySet()));
        result.addAll(list(catalogue("sticker"), "home_carousel", Collections.<Long>emptySet()));
        return result;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> catalogue(String type) throws IOException {
        return (Map<String, Object>) data(type + "s.json");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lists(Map<String, Object> catalogue) {
        return (Map<String, Object>) catalogue.get("lists");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> effects(Map<String, Object> catalogue) {
        return (List<Map<String, Object>>) catalogue.get("effects");
    }

    /** The effects a named list holds, in its order, leaving out the ids in skip. */
    private static List<Object> list(Map<String, Object> catalogue, String name, Set<Long> skip) {
        List<Object> result = new ArrayList<>();
        Object ids = lists(catalogue).get(name);
        if (ids == null) {
            return result;
        }
        for (Object id : (List<?>) ids) {
            long want = ((Number) id).longValue();
            if (skip.contains(want)) {
                continue;
            }
            for (Map<String, Object> effect : effects(catalogue)) {
                if (((Number) effect.get("id")).longValue() == want) {
                    result.add(effect);
                }
            }
        }
        return result;
    }

    // ---- messages (data/messages.json) ----

    /**
     * The messages of one key (stream, push_event, setting) whose id is above max_message_id, lowest
     * first, at most MESSAGE_PAGE; each also carries its id as max_id.
     */
    @SuppressWarnings("unchecked")
    private Object messages(Request r) throws IOException {
        String key = r.param("key");
        long maxId = number(r.param("max_message_id"), "max_message_id");
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Object o : (List<Object>) data("messages.json")) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (key.equals(m.get("key")) && ((Number) m.get("id")).longValue() > maxId) {
                matching.add(m);
            }
        }
        matching.sort((a, b) -> Long.compare(((Number) a.get("id")).longValue(), ((Number) b.get("id")).longValue()));
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> m : matching.subList(0, Math.min(MESSAGE_PAGE, matching.size()))) {
            Map<String, Object> message = new LinkedHashMap<>(m);
            message.remove("key");
            message.put("max_id", m.get("id"));
            result.add(message);
        }
        return result;
    }

    // ---- what the app posts ----

    /**
     * Fields filter, sticker, notification, newsfeed: JSON arrays of {id, counter: n, ...} (or "").
     * Each counter is added to its total; the answer holds the totals of the ids posted.
     */
    private Object resourceStat(Request r) {
        Map<String, Object> totals = new LinkedHashMap<>();
        synchronized (stats) {
            for (String type : new String[] {"filter", "sticker", "notification", "newsfeed"}) {
                Map<String, Object> typeTotals = new LinkedHashMap<>();
                for (Object o : array(r.param(type))) {
                    if (!(o instanceof Map) || !(((Map<?, ?>) o).get("id") instanceof Number)) {
                        throw new BadRequest(type + " holds " + Json.write(o));
                    }
                    Map<?, ?> entry = (Map<?, ?>) o;
                    long id = ((Number) entry.get("id")).longValue();
                    Map<String, Long> counters = stats.computeIfAbsent(type, k -> new LinkedHashMap<>())
                            .computeIfAbsent(id, k -> new LinkedHashMap<>());
                    for (Map.Entry<?, ?> e : entry.entrySet()) {
                        if (!"id".equals(e.getKey()) && e.getValue() instanceof Number) {
                            counters.merge((String) e.getKey(), ((Number) e.getValue()).longValue(), Long::sum);
                        }
                    }
                    typeTotals.put(String.valueOf(id), new LinkedHashMap<>(counters));
                }
                if (!typeTotals.isEmpty()) {
                    totals.put(type, typeTotals);
                }
            }
        }
        return map("status", 1, "data", totals);
    }

    /**
     * Fields title, contact_email, content and image, image1, image2 (base64 pictures, "" when
     * unused). The pictures are written to keepDir/feedback/<n>_<field>.jpg|png.
     */
    private Object feedback(Request r) throws IOException {
        if (r.param("content").isEmpty()) {
            throw new BadRequest("content is empty");
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("title", r.param("title"));
        entry.put("contact_email", r.param("contact_email"));
        entry.put("content", r.param("content"));
        List<Object> pictures = new ArrayList<>();
        int n;
        synchronized (feedback) {
            n = feedback.size() + 1;
            feedback.add(entry);
        }
        entry.put("id", n);
        for (String field : new String[] {"image", "image1", "image2"}) {
            String value = r.param(field);
            if (value.isEmpty()) {
                continue;
            }
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(value);
            } catch (IllegalArgumentException e) {
                throw new BadRequest(field + " is not base64");
            }
            boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            File file = new File(keepDir, "feedback/" + n + "_" + field + (png ? ".png" : ".jpg"));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            pictures.add(file.getPath());
        }
        entry.put("pictures", pictures);
        return map("status", 1, "id", n);
    }

    /** Query user_id: {"data": true} once that user's no-ads purchase has been reported. */
    private Object checkUserPay(Request r) {
        String user = required(r, "user_id");
        synchronized (paidUsers) {
            return map("status", 1, "data", paidUsers.contains(user));
        }
    }

    /** Query user_id: records that user's no-ads purchase. */
    private Object userPay(Request r) {
        String user = required(r, "user_id");
        synchronized (paidUsers) {
            paidUsers.add(user);
        }
        return map("status", 1, "data", true);
    }

    /**
     * Form fields aid, uuid, pkg, info (LoginTask). A device is known by its uuid and keeps its
     * token; a new device gets a new one.
     */
    private Object login(Request r) {
        String uuid = required(r, "uuid");
        synchronized (devices) {
            Map<String, Object> device = devices.get(uuid);
            if (device == null) {
                device = new LinkedHashMap<>();
                device.put("token", UUID.randomUUID().toString().replace("-", ""));
                devices.put(uuid, device);
            }
            device.put("aid", r.param("aid"));
            device.put("uuid", uuid);
            device.put("pkg", r.param("pkg"));
            device.put("info", r.param("info").isEmpty() ? null : parse(r.param("info")));
            return map("status", 1, "token", device.get("token"));
        }
    }

    // ---- config ----

    /** Fields language, imsi: {"data": the offer for that language, or the default one}. */
    @SuppressWarnings("unchecked")
    private Object offer(Request r) throws IOException {
        Map<String, Object> offers = (Map<String, Object>) data("offer.json");
        String language = r.param("language").toLowerCase().split("[_-]")[0];
        Object chosen = offers.containsKey(language) ? offers.get(language) : offers.get("default");
        return map("data", chosen);
    }

    private Object data(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---- files of the other hosts: data/www/<host>/<path> ----

    private void staticFile(HttpExchange ex, Request r) throws IOException {
        File www = new File(dataDir, "www").getCanonicalFile();
        File file = new File(new File(www, r.host), r.path).getCanonicalFile();
        if (r.host.isEmpty() || !file.toPath().startsWith(www.toPath()) || !file.isFile()) {
            send(ex, 404, "application/json; charset=utf-8",
                    Json.write(error("no such path " + r.host + r.path)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object parse(String json) {
        try {
            return Json.parse(json);
        } catch (RuntimeException e) {
            throw new BadRequest("bad JSON: " + e.getMessage());
        }
    }

    /** A JSON array parameter; "" counts as an empty one. */
    private static List<?> array(String json) {
        if (json.isEmpty()) {
            return Collections.emptyList();
        }
        Object value = parse(json);
        if (!(value instanceof List)) {
            throw new BadRequest("not a JSON array: " + json);
        }
        return (List<?>) value;
    }

    private static long number(String value, String name) {
        if (value.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest(name + " is not a number");
        }
    }

    private static String required(Request r, String name) {
        String value = r.param(name);
        if (value.isEmpty()) {
            throw new BadRequest(name + " is missing");
        }
        return value;
    }

    private static Map<String, Object> error(String message) {
        return map("status", 0, "message", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        }
        return m;
    }

    private static class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }
}
