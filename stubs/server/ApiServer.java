// Stand-in for the app's one backend (HttpAdress.BASE_URL: the /api/... calls, the /files/... uploads and the
// media links it hands out), which can't be had here. In-memory data, seeded from server/seed.json.
package server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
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
import java.util.function.Function;

/**
 * Runs on the JDK HTTP server. Every handler runs synchronized on this server, so tests that change the public
 * state while requests may be running should do it inside {@code synchronized (server) { ... }}.
 */
public class ApiServer {

    /**
     * Loaded from seed JSON whose snake_case keys map onto these fields through the underscore
     * naming policy in load, so a key such as is_auth fills isAuth.
     */
    public static class User {
        public int id, sex, isAuth, vip, province, city;
        public String nickname, mobile, password, email, signature, realname, idcard;
        /** Media hash, or a full URL (third-party avatars). */
        public String head, back;
        /** Bound third-party nickname (null when not bound) and its openid: wx = type 1, qq = 2, xl (Weibo) = 3. */
        public String wxbind, qqbind, xlbind, wxOpenid, qqOpenid, xlOpenid;
    }

    /**
     * createTime and counts are the two keys filterSort can sort on; a seeded song with no video
     * gets the silent default audio in load.
     */
    public static class Song {
        public int id, uid, category, isdown, counts, downloads;
        public long createTime;
        public String title, intro, lyrics, imgpic, video;
        /** Tag parameters given at publishing (tag_zt, tag_fg, ...). */
        public Map<String, String> tags = new LinkedHashMap<>();
    }

    /**
     * agreedBy holds each uid at most once, in the order they agreed; after load, imglist holds
     * media hashes, with seed colours already turned into PNGs.
     */
    public static class Post {
        public int id, uid, musicId;
        public long createTime;
        public String depict;
        public List<String> imglist = new ArrayList<>();
        public Set<Integer> agreedBy = new LinkedHashSet<>();
    }

    public static class Comment {
        /** type 1 = on a song, 3 = on a circle post; itemId is the song or post id. */
        public int id, type, itemId, uid;
        public long createTime;
        public String content;
        public Set<Integer> agreedBy = new LinkedHashSet<>();
    }

    public static class Category {
        public int id;
        public String title, imgpic, simgpic;
    }

    public static class Banner {
        /** place "home" or "circle"; appType 1 web page (appUrl a URL, or a path on this server), 2 song id, 3 user id. */
        public String place, imgpic, appUrl;
        public int appType;
    }

    public static class Message {
        /** uid 0 = sent to everyone. */
        public int id, uid, status;
        public String title, yytTime, content;
    }

    /**
     * Provinces sit at the top level with their cities in sons; areaName searches only these two
     * levels.
     */
    public static class Area {
        public int id;
        public String name;
        public List<Area> sons = new ArrayList<>();
    }

    /**
     * expire is in unix seconds; newToken sets it 30 days ahead, and call answers 402 for an
     * expired token on every path except /api/com/auth.
     */
    public static class Token {
        public int uid;
        public long expire;
    }

    public static class Suggestion {
        public int uid;
        public long createTime;
        public String content;
    }

    public static class Media {
        public byte[] bytes;
        public String type;
    }

    /**
     * follows entries are [follower uid, followed uid] pairs and collections entries are [uid,
     * music id] pairs; load adds them to the live sets.
     */
    static class Seed {
        List<Category> categories;
        Map<String, List<Category>> tags;
        List<Banner> banners;
        List<User> users;
        List<Song> songs;
        List<Post> posts;
        List<Comment> comments;
        List<Message> messages;
        List<Area> areas;
        List<int[]> follows;
        List<int[]> collections;
    }

    /**
     * Insertion-ordered, so anything that iterates users.values() or songs.values() sees seed
     * order first, then later additions.
     */
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Song> songs = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();
    /** The upload form's tag groups (tag_zt, tag_yz, tag_sx, tag_xs, tag_fg), each with its tags (id, title). */
    public final Map<String, List<Category>> tags = new LinkedHashMap<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<Post> posts = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Area> areas = new ArrayList<>();
    public final List<Suggestion> suggestions = new ArrayList<>();
    /** accesstoken -> its user (uid 0 = anonymous) and expiry (unix seconds). */
    public final Map<String, Token> tokens = new HashMap<>();
    /** uid -> the uids that user follows, in the order followed. */
    public final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** uid -> the music ids that user collected, in the order collected. */
    public final Map<Integer, Set<Integer>> collections = new HashMap<>();
    /** uid -> the user's play queue (music ids, last played at the end). */
    public final Map<Integer, List<Integer>> playQueues = new HashMap<>();
    /** "purpose:phone-or-email" -> the code sent for it; purposes sms, reg, pwd, unbind, bind, cancel. */
    public final Map<String, String> codes = new HashMap<>();
    /** phone or e-mail -> the last code sent to it. */
    public final Map<String, String> lastCodes = new HashMap<>();
    /** uid -> account-cancellation progress: 1 code checked, 2 identity checked. */
    public final Map<Integer, Integer> cancelSteps = new HashMap<>();
    /** hash -> stored bytes, served at /media/<hash>. */
    public final Map<String, Media> media = new HashMap<>();
    /** The version /api/com/version offers. */
    public volatile String offeredVersion = "1.0";
    /**
     * Filled by load before the seed is read, so seeded users and songs without their own head,
     * back or audio can point at these hashes.
     */
    public String updateFileHash, defaultAudioHash, defaultHeadHash, defaultBackHash;

    /**
     * Keyed by exact path; handle looks up only the URI path, so the query string never affects
     * the choice and there is no pattern matching.
     */
    final Map<String, Route> routes = new HashMap<>();
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    /**
     * A handler returns plain data (wrapped by call into a 200 success reply), returns a Reply to
     * send as it is, or throws ApiException for an error reply.
     */
    interface Route {
        Object handle(Req r) throws ApiException;
    }

    /**
     * status serves both as the HTTP status and as the JSON code once error() builds the reply.
     */
    static class ApiException extends Exception {
        final int status;

        ApiException(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A reply other than plain data: another status or code, extra top-level fields, headers. */
    static class Reply {
        /**
         * status is the HTTP status and code the JSON "code" field; error sets both to the same
         * value, and data defaults to "" so the body always carries a data key.
         */
        int status = 200, code = 200;
        String msg = "success";
        Object data = "";
        /**
         * Merged after code, msg and data, so an extra key with one of those names replaces that
         * value in place.
         */
        final Map<String, Object> extra = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    static class Upload {
        String filename, type;
        byte[] bytes;
    }

    /** One request: its parameters (query, form or multipart), files, token and the base URL the client used. */
    class Req {
        final String token, base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<Upload>> files = new HashMap<>();

        /**
         * Query parameters are read first and both parsers keep the first value for a name, so a
         * query parameter wins over the same name in the body.
         */
        Req(HttpExchange ex) throws IOException {
            String t = ex.getRequestHeaders().getFirst("accesstoken");
            // A missing header becomes "", which never matches a key from newToken (always 32 hex
            // characters), so user() returns null.
            token = t == null ? "" : t.trim();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = host == null ? baseUrl() : "http://" + host;
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                // For "multipart/form-data; boundary=abc" the regex leaves "abc", dropping any
                // quotes; a header with no boundary= is left whole, so no delimiter matches and no
                // part is read.
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, files);
            } else if (body.length > 0) {
                // Any other non-empty body is parsed as a URL-encoded form, whatever its
                // Content-Type.
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        /**
         * Null for an unknown token and for an anonymous one, whose uid 0 matches no seeded user.
         */
        User user() {
            Token t = tokens.get(token);
            return t == null ? null : users.get(t.uid);
        }

        User needUser() throws ApiException {
            User u = user();
            if (u == null) throw new ApiException(401, "请先登录");
            return u;
        }

        /** The trimmed value, or null when absent, empty or the literal "null". */
        String str(String name) {
            String v = params.get(name);
            if (v == null) return null;
            v = v.trim();
            return v.isEmpty() || v.equals("null") ? null : v;
        }

        String need(String name, String msg) throws ApiException {
            String v = str(name);
            if (v == null) throw new ApiException(400, msg);
            return v;
        }

        /**
         * Absent, empty, "null" or non-numeric values all give def, so for example p=abc makes
         * page() use page 1.
         */
        int num(String name, int def) {
            try {
                String v = str(name);
                return v == null ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user named by "uid", or the token's user when it is 0 or absent. */
        User uidUser() throws ApiException {
            // An unknown non-zero uid gives null rather than an error, so callers must check the
            // result.
            int uid = num("uid", 0);
            return uid == 0 ? needUser() : users.get(uid);
        }

        String link(String hash) {
            if (hash == null || hash.isEmpty()) return "";
            if (hash.startsWith("http://") || hash.startsWith("https://")) return hash;
            if (hash.startsWith("/")) return base + hash;
            return base + "/media/" + hash;
        }
    }

    /**
     * load runs before the server is created, so every route and stored file exists before the
     * first request; port 0 lets the system pick a free port, which port() then reports.
     */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        s.load();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Daemon threads do not keep the JVM alive; handlers run in parallel only up to the
        // synchronized call, while media bytes are written outside the lock.
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        // One context at "/" receives every path; handle does all the dispatching.
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        // Joining the current thread never returns, keeping the process alive because the server
        // threads are daemons.
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        // stop(0) does not wait for open exchanges, and shutdownNow interrupts any worker still
        // running.
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last code made for a phone number or e-mail address (any purpose), or null. */
    public synchronized String lastCode(String phoneOrEmail) {
        return lastCodes.get(phoneOrEmail);
    }

    /** Makes a token tied to the user (0 = anonymous) and returns it. */
    public synchronized String newToken(int uid) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        // 16 random bytes give a 32-character lowercase hex token; 30L keeps the 2,592,000-second
        // lifetime arithmetic in long.
        String token = hex(b);
        Token t = new Token();
        t.uid = uid;
        t.expire = now() + 30L * 24 * 3600;
        tokens.put(token, t);
        return token;
    }

    public synchronized User userByMobile(String mobile) {
        // Mobile numbers must match exactly while e-mail below ignores case; the first match in
        // insertion order is returned.
        for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) if (email != null && email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    public synchronized Set<Integer> following(int uid) {
        // Creates and stores an empty set on first use, so the returned set is live: adding to it
        // changes follows directly.
        return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    public synchronized Set<Integer> collected(int uid) {
        return collections.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    public synchronized List<Integer> queue(int uid) {
        return playQueues.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** Stores bytes and returns their hash (hex SHA-1). */
    public synchronized String store(byte[] bytes, String type) {
        try {
            // Identical bytes give the same hash, so storing them again keeps one entry, with the
            // later type replacing the earlier; entries are never removed.
            String hash = hex(MessageDigest.getInstance("SHA-1").digest(bytes));
            Media m = new Media();
            m.bytes = bytes;
            m.type = type;
            media.put(hash, m);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 must be present on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    void route(String path, Route route) {
        // Registering the same path again replaces the earlier handler.
        routes.put(path, route);
    }

    private void load() throws IOException {
        // Routes are registered before any media or seed data exist; the defaults come next so the
        // seed loops below can hand them out.
        AccountRoutes.register(this);
        ContentRoutes.register(this);
        defaultAudioHash = store(MediaMaker.silentWav(10), "audio/wav");
        defaultHeadHash = store(MediaMaker.png(96, 96, 0x9e9e9e), "image/png");
        defaultBackHash = store(MediaMaker.png(320, 160, 0x607d8b), "image/png");
        updateFileHash = store("源音塘 update file: not a signed APK".getBytes(StandardCharsets.UTF_8),
                "application/vnd.android.package-archive");
        Gson seedGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Seed seed;
        // If the resource is missing, getResourceAsStream returns null and building the reader
        // fails, so start throws.
        try (InputStream in = ApiServer.class.getResourceAsStream("/server/seed.json")) {
            seed = seedGson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        // Shared by every seed section, so one colour at one size becomes a single stored PNG.
        Map<String, String> colours = new HashMap<>();
        for (Category c : seed.categories) {
            c.imgpic = colour(colours, c.imgpic, 200, 200);
            c.simgpic = colour(colours, c.simgpic, 48, 48);
            categories.add(c);
        }
        tags.putAll(seed.tags);
        for (Banner b : seed.banners) {
            b.imgpic = colour(colours, b.imgpic, 750, 300);
            banners.add(b);
        }
        for (User u : seed.users) {
            // A null head or back gets the default; "#rrggbb" values become PNGs, and any other
            // value (a hash or URL) passes through unchanged.
            u.head = u.head == null ? defaultHeadHash : colour(colours, u.head, 96, 96);
            u.back = u.back == null ? defaultBackHash : colour(colours, u.back, 320, 160);
            users.put(u.id, u);
        }
        for (Song s : seed.songs) {
            s.imgpic = colour(colours, s.imgpic, 200, 200);
            if (s.video == null) s.video = defaultAudioHash;
            songs.put(s.id, s);
        }
        for (Post p : seed.posts) {
            List<String> hashes = new ArrayList<>();
            for (String c : p.imglist) hashes.add(colour(colours, c, 300, 300));
            p.imglist = hashes;
            posts.add(p);
        }
        comments.addAll(seed.comments);
        messages.addAll(seed.messages);
        areas.addAll(seed.areas);
        // Sets ignore duplicate pairs in the seed.
        for (int[] f : seed.follows) following(f[0]).add(f[1]);
        for (int[] c : seed.collections) collected(c[0]).add(c[1]);
    }

    /** Seed images are written as colours "#rrggbb": each becomes a solid PNG, stored once per colour. */
    private String colour(Map<String, String> made, String spec, int w, int h) {
        if (spec == null || !spec.startsWith("#")) return spec;
        // The key includes the size, so one colour used at 200x200 and at 48x48 becomes two PNGs;
        // the digits after # are parsed as hex.
        String key = spec + w + "x" + h;
        if (!made.containsKey(key)) made.put(key, store(MediaMaker.png(w, h, Integer.parseInt(spec.substring(1), 16)), "image/png"));
        return made.get(key);
    }

    /**
     * Media and /web/about are served without taking the lock; for API paths the body is parsed
     * before taking it, so only the route itself runs synchronized.
     */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                // Only the path segment right after /media/ is used, so /media/abc/song.mp3 serves
                // hash abc.
                serveMedia(ex, path.substring("/media/".length()).split("/")[0]);
            } else if (path.equals("/web/about")) {
                byte[] page = ("<html><head><meta charset=\"utf-8\"><title>源音塘</title></head><body>"
                        + "<h1>源音塘</h1><p>原创音乐人的聚集地：发布作品、收听原创、在圈子里分享动态。</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
            } else {
                Route route = routes.get(path);
                Reply reply;
                if (route == null) {
                    // Unknown paths get a JSON 404 without reading the request body.
                    reply = error(404, "接口不存在");
                } else {
                    Req r = new Req(ex);
                    synchronized (this) {
                        reply = call(route, r, path);
                    }
                }
                write(ex, reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            write(ex, error(500, "服务器错误"));
        } finally {
            ex.close();
        }
    }

    private Reply call(Route route, Req r, String path) {
        Token t = tokens.get(r.token);
        // Only a known token is checked, and only for expiry; an unknown token goes on to the
        // route, which answers 401 if it needs a user.
        if (t != null && t.expire < now() && !path.equals("/api/com/auth")) return error(402, "登录已过期");
        try {
            Object out = route.handle(r);
            if (out instanceof Reply) return (Reply) out;
            Reply reply = new Reply();
            // A null result becomes "" so the data key is always present in the JSON.
            reply.data = out == null ? "" : out;
            return reply;
        } catch (ApiException e) {
            return error(e.status, e.getMessage());
        }
    }

    static Reply ok(String msg, Object data) {
        Reply r = new Reply();
        r.msg = msg;
        r.data = data;
        return r;
    }

    static Reply error(int status, String msg) {
        Reply r = new Reply();
        r.status = status;
        r.code = status;
        r.msg = msg;
        return r;
    }

    /**
     * Gson here drops null map values, so a row field holding null, such as an unset signature, is
     * left out of the JSON rather than sent as null.
     */
    private void write(HttpExchange ex, Reply reply) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", reply.code);
        body.put("msg", reply.msg);
        body.put("data", reply.data);
        body.putAll(reply.extra);
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        // Reply headers go on first and Content-Type is set afterwards, so a route cannot replace
        // the JSON content type.
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Serves stored bytes with Content-Length and single byte ranges ("bytes=a-b", "a-", "-n"). */
    private void serveMedia(HttpExchange ex, String hash) throws IOException {
        Media m;
        synchronized (this) {
            m = media.get(hash);
        }
        if (m == null) {
            write(ex, error(404, "文件不存在"));
            return;
        }
        int length = m.bytes.length, from = 0, to = length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Example with 100 bytes: "bytes=10-19" gives 10..19, "bytes=90-" gives 90..99,
        // "bytes=-30" gives 70..99, "bytes=-500" gives 0..99, and "bytes=150-" or "bytes=-0" give
        // 416; multiple ranges and other forms get the whole body with 200.
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] ends = range.substring(6).split("-", -1);
            if (ends[0].isEmpty()) {
                from = Math.max(0, length - Integer.parseInt(ends[1]));
            } else {
                from = Integer.parseInt(ends[0]);
                if (!ends[1].isEmpty()) to = Math.min(to, Integer.parseInt(ends[1]));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                write(ex, error(416, "范围无效"));
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", m.type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // A response length of -1 sends no body, so Content-Length is set by hand to still report
        // the range size.
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, to - from + 1);
        OutputStream out = ex.getResponseBody();
        out.write(m.bytes, from, to - from + 1);
    }

    // ---- helpers shared by the routes ----

    static long now() {
        // Unix seconds, the unit of Token.expire and of createTime.
        return System.currentTimeMillis() / 1000;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // %02x prints a negative byte as its unsigned value, so each byte yields exactly two
        // characters: 32 for a token, 40 for a SHA-1 hash.
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Keys sit at even positions and values at odd ones; a repeated key replaces the earlier
        // value but keeps its position.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** One page (p from 1, row rows) of the list made into rows, or "" when the page is empty. */
    static <T> Object page(Req r, List<T> list, Function<T, Object> row) {
        // p and row below 1 become 1; with 45 items and row=20, p=2 gives items 20–39, p=3 gives
        // 40–44 and p=4 gives "".
        int p = Math.max(1, r.num("p", 1)), size = Math.max(1, r.num("row", 20));
        List<Object> rows = new ArrayList<>();
        for (int i = (p - 1) * size; i < list.size() && i < p * size; i++) rows.add(row.apply(list.get(i)));
        return rows.isEmpty() ? "" : rows;
    }

    /** The user, or a stand-in for an account that was cancelled. */
    User author(int uid) {
        // A missing user gets a fresh User that is not stored, with the default images and every
        // other field left at 0 or null.
        User u = users.get(uid);
        if (u != null) return u;
        u = new User();
        u.id = uid;
        u.nickname = "已注销用户";
        u.head = defaultHeadHash;
        u.back = defaultBackHash;
        return u;
    }

    boolean isFollowing(int from, int to) {
        Set<Integer> s = follows.get(from);
        return s != null && s.contains(to);
    }

    /** 0 none, 1 the viewer follows the other, 2 mutual, 4 the viewer is the other. */
    int relation(User viewer, int other) {
        if (viewer == null) return 0;
        // Self is checked before any follow lookup; for example, if viewer 5 follows 7 and 7
        // follows 5 the result is 2, and if only 5 follows 7 it is 1.
        if (viewer.id == other) return 4;
        if (!isFollowing(viewer.id, other)) return 0;
        return isFollowing(other, viewer.id) ? 2 : 1;
    }

    int fansCount(int uid) {
        int n = 0;
        // Scans every user's follow set, so the cost grows with the number of users who follow
        // anyone.
        for (Set<Integer> s : follows.values()) if (s.contains(uid)) n++;
        return n;
    }

    String areaName(int id) {
        for (Area p : areas) {
            if (p.id == id) return p.name;
            for (Area c : p.sons) if (c.id == id) return c.name;
        }
        // Unknown ids, including 0, give "".
        return "";
    }

    /** The user object (UserInfoBean fields); phone, e-mail and bindings only for the user themself. */
    Map<String, Object> userRow(Req r, User u, boolean self) {
        int musicNum = 0;
        for (Song s : songs.values()) if (s.uid == u.id) musicNum++;
        Set<Integer> collected = collections.get(u.id);
        // Here "collection" counts what this user collected, whereas in songRow it is a 0/1 flag
        // for the viewer; following() also stores an empty set for a user who follows no one.
        Map<String, Object> m = map("id", u.id, "nickname", u.nickname, "sex", u.sex, "signature", u.signature,
                "vip", u.vip, "is_auth", u.isAuth, "province", u.province, "city", u.city,
                "province_text", areaName(u.province), "city_text", areaName(u.city),
                "head_link", r.link(u.head), "back_link", r.link(u.back),
                "attention_num", following(u.id).size(), "fans_num", fansCount(u.id),
                "collection", collected == null ? 0 : collected.size(), "music_num", musicNum);
        if (self) {
            m.put("mobile", u.mobile);
            // Unlike mobile and the bindings, which Gson drops when null, a missing e-mail is sent
            // as "".
            m.put("email", u.email == null ? "" : u.email);
            m.put("wxbind", u.wxbind);
            m.put("qqbind", u.qqbind);
            m.put("xlbind", u.xlbind);
        }
        return m;
    }

    /** A song row (MusicListBean.DataBean fields); collection is relative to the token's user. */
    Map<String, Object> songRow(Req r, Song s) {
        User viewer = r.user();
        // With no token user, or one with no collections, every song reports collection 0.
        Set<Integer> collected = viewer == null ? null : collections.get(viewer.id);
        return map("id", s.id, "uid", s.uid, "title", s.title, "nickname", author(s.uid).nickname,
                "imgpic", s.imgpic, "imgpic_link", r.link(s.imgpic), "video_link", r.link(s.video),
                "counts", s.counts, "collection", collected != null && collected.contains(s.id) ? 1 : 0,
                "isdown", s.isdown, "lyrics", s.lyrics == null ? "" : s.lyrics, "category", s.category,
                "create_time", s.createTime);
    }

    /** Songs filtered by "category" (0 or absent: all) and sorted by "order" (default create_time-desc). */
    List<Song> filterSort(Req r, List<Song> list) {
        // With category 0 nothing is filtered out; with no order the filtered songs keep their
        // input order.
        int category = r.num("category", 0);
        List<Song> out = new ArrayList<>();
        for (Song s : list) if (category == 0 || s.category == category) out.add(s);
        String order = r.str("order");
        if (order == null) return out;
        // Any order not starting with "counts" sorts by createTime; ties fall back to id, and
        // reversed() also flips that tie-break, so "create_time-desc" puts the newest first and,
        // on equal times, the higher id first.
        Comparator<Song> by = order.startsWith("counts")
                ? Comparator.comparingInt((Song s) -> s.counts) : Comparator.comparingLong((Song s) -> s.createTime);
        by = by.thenComparingInt(s -> s.id);
        if (!order.endsWith("-asc")) by = by.reversed();
        Collections.sort(out, by);
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' gets the value "", URLDecoder turns '+' into a space, and
            // putIfAbsent keeps the first value, so "a=1&a=2" gives a=1.
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, List<Upload>> files) {
        // ISO-8859-1 turns each character into one byte, so for an ASCII boundary these bytes
        // match the raw body exactly.
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The body starts with "--boundary"; prefixing CRLF lets every delimiter be found the same way.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        // A part runs from just after a delimiter to the next one; the CRLF before each delimiter
        // belongs to the delimiter, so it is never part of a value.
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            // "--" right after a delimiter marks the closing delimiter.
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') break;
            int headEnd = indexOf(all, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(all, delimiter, headEnd + 4);
            // A part with no blank line or no following delimiter ends parsing; parts already read
            // are kept.
            if (next < 0) break;
            String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
            // The \b stops the match inside filename=, and the lazy .*? takes the first
            // name="..."; a head with no name= is left whole and used as the name.
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] value = new byte[next - headEnd - 4];
            System.arraycopy(all, headEnd + 4, value, 0, value.length);
            if (head.contains("filename=\"")) {
                Upload u = new Upload();
                u.filename = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                u.type = head.matches("(?is).*content-type:\\s*([^\\r\\n;]+).*")
                        ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1").trim() : null;
                // A missing or generic type is guessed from the file name, with .mp3 falling back
                // to audio/mpeg when the guess returns nothing.
                if (u.type == null || u.type.equals("application/octet-stream")) {
                    String guessed = URLConnection.guessContentTypeFromName(u.filename);
                    u.type = guessed != null ? guessed : u.filename.toLowerCase().endsWith(".mp3") ? "audio/mpeg"
                            : "application/octet-stream";
                }
                u.bytes = value;
                // Several files under one field name collect in order, while text fields keep
                // their first value.
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(u);
            } else {
                params.putIfAbsent(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    static int indexOf(byte[] in, byte[] what, int from) {
        // Brute-force search returning the first match at or after from, or -1 when none is found
        // or what does not fit.
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
