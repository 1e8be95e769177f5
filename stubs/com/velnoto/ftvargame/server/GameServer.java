/*
 * Stand-in for the game's server, for runs and tests here: a small in-memory HTTP server (the JDK's
 * HttpServer and Gson) answering the 11 endpoints declared in api/ApiThreads. The answers come from
 * the request, the state kept in memory and the values in game-data.json beside this class (levels,
 * plays per day, LBS bonus, check-in score, ticket stock, announcements). State is lost on stop.
 *
 * Every endpoint answers HTTP 200 with {"status_code","message","data"}; "200" carries data, any
 * other status_code is a refusal with data null. An unknown path answers HTTP 404 {"message"}.
 * Use: GameServer.start(0).url() in a test, or run main with the port as args[0].
 */
package com.velnoto.ftvargame.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class GameServer {
    private static final String API = "/api/v1/";
    private static final String IMAGE = "/img/announcement.png";
    private static final int TOP = 20;   // rows in the leaderboard's "users"
    private static final int AROUND = 5; // rows above and below the caller in "selfRank"

    /** The contents of game-data.json. */
    static class Data {
        int playsPerDay;
        double lbsBonus;
        int checkinScore;
        Map<String, Integer> stock;       // session code -> tickets at start
        Map<String, String> sessions;     // session code -> name shown with the QR code
        List<Map<String, String>> announcements;
        Map<String, Level> levels;
    }

    static class Level {
        int targetscore;
        int gametime;
        int points;
    }

    static class User {
        String name, pictureUrl, email, phoneNumber, token, pushToken, platform;
        String qrcode = "", session = "";
        Set<String> passed = new LinkedHashSet<>();
        int totalscore, used;
        LocalDate day;
    }

    /** A request as the handlers see it. */
    static class Req {
        Map<String, String> query;
        String body, auth, host;
    }

    /** An app-level refusal: answered with HTTP 200 and this status_code and message. */
    static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Data data;
    private final Map<String, Integer> stock;
    private final Map<String, User> users = new LinkedHashMap<>(); // type + "/" + id
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, String> methods = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final HttpServer http;
    private byte[] png;

    private GameServer(int port) throws IOException {
        InputStream in = GameServer.class.getResourceAsStream("game-data.json");
        if (in == null) throw new IllegalStateException("game-data.json is not on the classpath");
        try {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } finally {
            in.close();
        }
        stock = new LinkedHashMap<>(data.stock);

        route("POST", "user/login", this::login);
        route("GET", "announcement", this::announcement);
        route("GET", "game/value", this::value);
        route("GET", "game/levelinfo", r -> { user(r); Level l = level(r); bool(r, "hasLBS"); return levelInfo(l); });
        route("GET", "game/start", this::start);
        route("GET", "game/end", this::end);
        route("GET", "concert", r -> concert(user(r)));
        route("POST", "concert/checkin", this::checkin);
        route("GET", "concert/stock", r -> { user(r); return stock(); });
        route("GET", "game/leaderboard", this::leaderboard);
        route("POST", "user/push", this::push);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the game server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in at " + server.url());
    }

    private void route(String method, String path, Handler handler) {
        methods.put(API + path, method);
        handlers.put(API + path, handler);
    }

    //----------------HTTP--------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals(IMAGE) && method.equals("GET")) {
                send(ex, 200, "image/png", image());
                return;
            }
            if (!handlers.containsKey(path)) {
                sendJson(ex, 404, message("not found"));
                return;
            }
            if (!methods.get(path).equals(method)) {
                sendJson(ex, 405, message("method not allowed"));
                return;
            }
            Req r = new Req();
            r.query = query(ex.getRequestURI().getRawQuery());
            r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            r.host = ex.getRequestHeaders().getFirst("Host");
            JsonObject reply = new JsonObject();
            synchronized (this) {
                try {
                    JsonElement out = gson.toJsonTree(handlers.get(path).handle(r));
                    reply.addProperty("status_code", "200");
                    reply.addProperty("message", "OK");
                    reply.add("data", out);
                } catch (Refusal e) {
                    reply.addProperty("status_code", e.code);
                    reply.addProperty("message", e.getMessage());
                    reply.add("data", null);
                }
            }
            sendJson(ex, 200, reply);
        } catch (RuntimeException e) {
            sendJson(ex, 500, message(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return q;
    }

    /** The announcement picture: a plain banner drawn once in code. */
    private synchronized byte[] image() throws IOException {
        if (png == null) {
            BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x2E7D32));
            g.fillRect(0, 0, 320, 160);
            g.setColor(Color.WHITE);
            g.fillRect(20, 60, 280, 40);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    //----------------Request helpers--------------------

    private User user(Req r) {
        if (r.auth == null || !r.auth.startsWith("Bearer ") || r.auth.substring(7).trim().isEmpty()) {
            throw new Refusal("401", "missing token");
        }
        User u = byToken.get(r.auth.substring(7).trim());
        if (u == null) throw new Refusal("401", "invalid token");
        return u;
    }

    private static JsonObject body(Req r) {
        try {
            JsonElement e = new JsonParser().parse(r.body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Refusal("400", "body must be a JSON object");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString().trim() : "";
    }

    private static boolean bool(Req r, String key) {
        String v = r.query.get(key);
        if ("true".equals(v)) return true;
        if ("false".equals(v)) return false;
        throw new Refusal("400", key + " must be true or false");
    }

    private Level level(Req r) {
        String id = r.query.get("level_id");
        Level level = id == null ? null : data.levels.get(id);
        if (level == null) throw new Refusal("400", "unknown level_id: " + id);
        return level;
    }

    /** Plays left today; the count of plays used starts again when the date changes. */
    private int playsLeft(User u) {
        LocalDate today = LocalDate.now();
        if (!today.equals(u.day)) {
            u.day = today;
            u.used = 0;
        }
        return Math.max(0, data.playsPerDay - u.used);
    }

    private String newCode() {
        return String.format("%016X", random.nextLong());
    }

    private static String given(String old, String now) {
        return !now.isEmpty() ? now : old == null ? "" : old;
    }

    //----------------Endpoints--------------------

    private Object login(Req r) {
        JsonObject b = body(r);
        String type = str(b, "type"), id = str(b, "id");
        if (type.isEmpty() || id.isEmpty()) throw new Refusal("400", "type and id are required");
        String key = type + "/" + id;
        User u = users.get(key);
        if (u == null) users.put(key, u = new User());
        u.name = given(u.name, str(b, "name"));
        u.pictureUrl = given(u.pictureUrl, str(b, "picture_url"));
        u.email = given(u.email, str(b, "email"));
        u.phoneNumber = given(u.phoneNumber, str(b, "phone_number"));
        if (u.token != null) byToken.remove(u.token);
        u.token = newCode() + newCode();
        byToken.put(u.token, u);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("api_token", u.token);
        d.put("name", u.name);
        d.put("picture_url", u.pictureUrl);
        d.put("email", u.email);
        d.put("phone_number", u.phoneNumber);
        return d;
    }

    private Object announcement(Req r) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> a : data.announcements) {
            String img = a.get("img") == null ? "" : a.get("img");
            if (!img.isEmpty() && !img.startsWith("http")) {
                img = "http://" + (r.host != null ? r.host : "127.0.0.1:" + port()) + "/" + img;
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("img", img);
            row.put("content", a.get("content"));
            list.add(row);
        }
        return list;
    }

    private Object value(Req r) {
        User u = user(r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("passed", new ArrayList<>(u.passed));
        d.put("times", playsLeft(u));
        d.put("totalscore", u.totalscore);
        return d;
    }

    private static Object levelInfo(Level level) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("targetscore", level.targetscore);
        d.put("gametime", level.gametime);
        return d;
    }

    private Object start(Req r) {
        User u = user(r);
        Level level = level(r);
        bool(r, "hasLBS");
        if (playsLeft(u) == 0) throw new Refusal("403", "今天次數已達上限");
        u.used++;
        return levelInfo(level);
    }

    private Object end(Req r) {
        User u = user(r);
        Level level = level(r);
        boolean passed = bool(r, "ispassed");
        boolean hasLBS = bool(r, "hasLBS");
        int score = 0;
        if (passed) {
            score = (int) Math.round(level.points * (hasLBS ? data.lbsBonus : 1));
            u.passed.add(r.query.get("level_id"));
            u.totalscore += score;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("times", playsLeft(u));
        d.put("score", score);
        d.put("totalscore", u.totalscore);
        return d;
    }

    private static Object concert(User u) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("qrcode", u.qrcode);
        d.put("session", u.session);
        return d;
    }

    private Object stock() {
        Map<String, Object> d = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : stock.entrySet()) d.put("stock" + e.getKey(), e.getValue());
        return d;
    }

    private Object checkin(Req r) {
        User u = user(r);
        String code = str(body(r), "sessionCode");
        if (!stock.containsKey(code)) throw new Refusal("400", "sessionCode must be one of " + stock.keySet());
        if (!u.qrcode.isEmpty()) throw new Refusal("409", "每帳號限換一次");
        if (u.totalscore < data.checkinScore) throw new Refusal("403", "分數尚未達到門檻");
        if (stock.get(code) <= 0) throw new Refusal("410", "門票已兌換完畢");
        stock.put(code, stock.get(code) - 1);
        u.qrcode = newCode();
        u.session = data.sessions.containsKey(code) ? data.sessions.get(code) : code;
        return concert(u);
    }

    private Object leaderboard(Req r) {
        User self = user(r);
        List<User> ranked = new ArrayList<>(users.values());
        Collections.sort(ranked, new Comparator<User>() {
            public int compare(User a, User b) {
                return Integer.compare(b.totalscore, a.totalscore);
            }
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rank", i + 1);
            row.put("name", ranked.get(i).name);
            row.put("totalscore", ranked.get(i).totalscore);
            rows.add(row);
        }
        int i = ranked.indexOf(self);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("selfRanking", i + 1);
        d.put("users", new ArrayList<>(rows.subList(0, Math.min(TOP, rows.size()))));
        d.put("selfRank", new ArrayList<>(rows.subList(Math.max(0, i - AROUND), Math.min(rows.size(), i + AROUND + 1))));
        return d;
    }

    private Object push(Req r) {
        User u = user(r);
        JsonObject b = body(r);
        String token = str(b, "token");
        if (token.isEmpty()) throw new Refusal("400", "token is required");
        u.pushToken = token;
        u.platform = str(b, "platform");
        return "registered";
    }
}
