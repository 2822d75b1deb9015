package com.dalmeno.newsapp.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * NewsServer: the BACKEND STAND-IN of the news app. The app's real server can't be had; this small
 * working server on 127.0.0.1 replaces it, for runs on this machine and for the tests (which start
 * it in-process through com.dalmeno.newsapp.BackendRule).
 *
 * It keeps its state in memory, seeded from seed.json beside this file (channels, video channels,
 * news of every type the cells show, topics, users, comments with replies, hot search words,
 * cities, the version and the splash ad), and answers every request DataHub makes:
 * POST /api/{Method} with form fields (multipart for ModifyUserInfo), plus "token" when logged in.
 * Replies: {"code":0,"msg":"ok","data":...} ("time" on the feeds, "isreg" on LoginGetMsg), or
 * {"code":1,"msg":"<reason>"} on failure. Every value is a string. The JSON shapes are in API.md.
 *
 * It also serves the plain URLs the app fetches: /img/NAME.png (a solid placeholder made from the
 * name), /avatar/..., /page/about, /page/ys, /page/ad, /article/ID, /talk/ID, /video/sample.mp4 and
 * /download/app-update.apk (both with Range and 206), and the statistics pings /api/sg_stat*.php
 * (counted). SMS codes are made per phone and written to the log (standard output).
 *
 * Start it: mvn -q test-compile exec:java   (127.0.0.1:18080; another port: -Dexec.args=PORT)
 */
public class NewsServer {

    public static final int DEFAULT_PORT = 18080;

    // ---- state kept in memory

    public static class User {
        public String id, phone = "", email = "", password = "", name = "", avatar = "", sex = "1", intro = "",
                areaId = "", areaName = "", retype = "0", inviteCode = "";
        public final Set<String> follows = new LinkedHashSet<String>();
        public final List<String> collects = new ArrayList<String>();
        public final Set<String> hiddenUsers = new HashSet<String>();
        public final Set<String> hiddenNews = new HashSet<String>();
    }

    public static class News {
        public String id, channelId = "", userId = "", type = "0", title = "", summary = "", tag = "", bigimage = "",
                content = "", videoUrl = "", videoDuration = "", adUrl = "", locationType = "0", fromUrl = "",
                talkId = "", talkTop = "0", nocomm = "0";
        public long time, readCount;
        public final List<String> images = new ArrayList<String>();
        public final List<String[]> imageContent = new ArrayList<String[]>();
        public final Set<String> goods = new LinkedHashSet<String>();
    }

    public static class Comment {
        public String id, newsId, pid = "0", rootId = "0", userId, content;
        public long time;
        public final Set<String> goods = new LinkedHashSet<String>();
    }

    public static class Report {
        public final String reporterId, newsId, userId, reason;

        Report(String reporterId, String newsId, String userId, String reason) {
            this.reporterId = reporterId;
            this.newsId = newsId;
            this.userId = userId;
            this.reason = reason;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final List<News> news = new ArrayList<News>();
    public final List<Comment> comments = new ArrayList<Comment>();
    public final List<Report> reports = new ArrayList<Report>();
    public final Map<String, String> tokens = new HashMap<String, String>();
    public final Map<String, Integer> searchCounts = new LinkedHashMap<String, Integer>();
    public final List<String> statPings = new ArrayList<String>();
    /** the latest version: number, is_update, content */
    public final Map<String, String> version = new LinkedHashMap<String, String>();
    /** the splash ad: image, url, location_type, close */
    public final Map<String, String> splash = new LinkedHashMap<String, String>();

    private final Map<String, String> smsCodes = new HashMap<String, String>();
    /** uploaded images: avatars (/avatar/...) and the pictures of picture posts (/picture/...) */
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    private JsonArray channels, videoChannels, talks, cities;
    private int nextId = 20000;
    private final SecureRandom random = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String base;

    public NewsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        seed();
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        http.setExecutor(executor);
    }

    public void start() {
        http.start();
        log("listening on " + base);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for the app's server_url setting */
    public String getBaseUrl() {
        return base;
    }

    /** The SMS code last made for the phone (null if none is pending). */
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** How many statistics pings arrived. */
    public synchronized int getStatCount() {
        return statPings.size();
    }

    public synchronized User findUserByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    /** A log-in token for the user with this phone, as a log-in would give (for tests that start logged in). */
    public synchronized String issueToken(String phone) {
        User u = findUserByPhone(phone);
        if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
        return loginResult(u).get("token").getAsString();
    }

    public synchronized News findNews(String id) {
        for (News n : news) {
            if (n.id.equals(id)) return n;
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new NewsServer(port).start();
    }

    private static void log(String s) {
        System.out.println("[NewsServer] " + s);
    }

    // ---- seed

    private void seed() throws IOException {
        InputStream in = NewsServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("seed.json is not on the class path");
        JsonObject s = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        channels = s.getAsJsonArray("channels");
        videoChannels = s.getAsJsonArray("video_channels");
        talks = s.getAsJsonArray("talks");
        cities = s.getAsJsonArray("cities");
        long now = System.currentTimeMillis();
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id"); u.phone = str(o, "phone"); u.email = str(o, "email"); u.password = str(o, "password");
            u.name = str(o, "name"); u.avatar = str(o, "avatar"); u.sex = str(o, "sex"); u.intro = str(o, "intro");
            u.areaId = str(o, "areaId"); u.areaName = str(o, "areaName"); u.retype = str(o, "retype");
            u.inviteCode = str(o, "invite_code");
            for (JsonElement f : o.getAsJsonArray("follows")) u.follows.add(f.getAsString());
            users.put(u.id, u);
        }
        for (JsonElement e : s.getAsJsonArray("news")) {
            JsonObject o = e.getAsJsonObject();
            News n = new News();
            n.id = str(o, "id"); n.channelId = str(o, "channel_id"); n.userId = str(o, "user_id"); n.type = str(o, "type");
            n.title = str(o, "title"); n.summary = str(o, "abstract"); n.tag = str(o, "tag"); n.bigimage = str(o, "bigimage");
            n.content = str(o, "content"); n.videoUrl = str(o, "video_url"); n.videoDuration = str(o, "video_duration");
            n.adUrl = str(o, "ad_url"); n.locationType = str(o, "location_type"); n.fromUrl = str(o, "from_url");
            n.talkId = str(o, "talk_id"); n.talkTop = str(o, "talk_top"); n.nocomm = str(o, "nocomm");
            n.readCount = Long.parseLong(str(o, "read_count"));
            n.time = now - o.get("minutes_ago").getAsLong() * 60000L;
            for (JsonElement i : o.getAsJsonArray("images")) n.images.add(i.getAsString());
            for (JsonElement i : o.getAsJsonArray("image_content")) {
                n.imageContent.add(new String[]{str(i.getAsJsonObject(), "image"), str(i.getAsJsonObject(), "abstract")});
            }
            news.add(n);
        }
        for (JsonElement e : s.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = str(o, "id"); c.newsId = str(o, "news_id"); c.pid = str(o, "pid"); c.userId = str(o, "user_id");
            c.content = str(o, "content");
            c.time = now - o.get("minutes_ago").getAsLong() * 60000L;
            for (JsonElement g : o.getAsJsonArray("goods")) c.goods.add(g.getAsString());
            c.rootId = c.pid.equals("0") ? "0" : rootOf(c.pid);
            comments.add(c);
        }
        for (JsonElement e : s.getAsJsonArray("search_keys")) {
            searchCounts.put(str(e.getAsJsonObject(), "name"), e.getAsJsonObject().get("count").getAsInt());
        }
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("version").entrySet()) version.put(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("splash").entrySet()) splash.put(e.getKey(), e.getValue().getAsString());
    }

    private String rootOf(String commentId) {
        Comment c = comment(commentId);
        if (c == null) return "0";
        return c.pid.equals("0") ? c.id : c.rootId;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- HTTP

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/api/sg_stat")) {
            synchronized (this) {
                statPings.add(ex.getRequestURI().getRawQuery());
            }
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/api/")) {
            Map<String, String> params = new HashMap<String, String>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            readParams(ex, params, files);
            if (path.equals("/api/GetLinkTitle")) {
                // fetched before taking the lock: the page may be one of this server's own
                params.put("title", fetchTitle(p(params, "url").trim()));
            }
            JsonObject reply;
            synchronized (this) {
                try {
                    reply = api(path.substring(5), params, files);
                } catch (Fail f) {
                    reply = new JsonObject();
                    reply.addProperty("code", 1);
                    reply.addProperty("msg", f.getMessage());
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", png(path));
        } else if (path.startsWith("/avatar/") || path.startsWith("/picture/")) {
            byte[] b;
            synchronized (this) {
                b = avatars.get(path);
            }
            if (b == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/png", b);
        } else if (path.equals("/page/about")) {
            sendHtml(ex, "关于我们", "<p>资讯客户端，为你提供及时、丰富的新闻与视频。</p><p>联系我们：service@news.test</p>");
        } else if (path.equals("/page/ys")) {
            sendHtml(ex, "隐私政策", "<p>我们仅在提供服务所必需的范围内收集和使用你的信息。</p><p>你可以随时在设置中管理相关权限。</p>");
        } else if (path.equals("/page/ad")) {
            sendHtml(ex, "活动详情", "<p>限时活动进行中，欢迎了解。</p>");
        } else if (path.startsWith("/article/")) {
            News n;
            synchronized (this) {
                n = findNews(path.substring(9));
            }
            if (n == null) send(ex, 404, "text/plain", new byte[0]);
            else sendHtml(ex, n.title, n.content.equals("") ? "<p>" + escape(n.summary) + "</p>" : absolute(n.content));
        } else if (path.startsWith("/talk/")) {
            JsonObject t;
            synchronized (this) {
                t = talk(path.substring(6));
            }
            if (t == null) send(ex, 404, "text/plain", new byte[0]);
            else sendHtml(ex, "#" + str(t, "name") + "#", "<p>" + escape(str(t, "abstract")) + "</p>");
        } else if (path.equals("/video/sample.mp4")) {
            InputStream in = NewsServer.class.getResourceAsStream("sample.mp4");
            sendRange(ex, "video/mp4", readAll(in));
        } else if (path.equals("/download/app-update.apk")) {
            sendRange(ex, "application/vnd.android.package-archive", updatePackage());
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private void sendHtml(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Honours "Range: bytes=N-" (and N-M) with 206 and Content-Range. */
    private static void sendRange(HttpExchange ex, String type, byte[] all) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).equals("") ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(m.group(2)));
            if (from >= all.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(all, from, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(206, part.length);
            OutputStream out = ex.getResponseBody();
            out.write(part);
            out.close();
        } else {
            send(ex, 200, type, all);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void readParams(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(k, v);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) files.put(name.group(1), data);
                else params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- generated files

    /** A small solid PNG whose colour comes from the path, so different images look different. */
    static byte[] png(String path) throws IOException {
        int h = path.hashCode();
        int r = 64 + (h & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + ((h >> 16) & 0x7f);
        int w = 32, ht = 24;
        byte[] raw = new byte[ht * (1 + w * 3)];
        for (int y = 0, p = 0; y < ht; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) r;
                raw[p++] = (byte) g;
                raw[p++] = (byte) b;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) ht, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** The update package CheckVersion points at: 256 KB of fixed bytes named for the version. */
    private byte[] updatePackage() {
        byte[] b = new byte[256 * 1024];
        byte[] name;
        synchronized (this) {
            name = ("app-update " + version.get("number") + "\n").getBytes(StandardCharsets.UTF_8);
        }
        for (int i = 0; i < b.length; i++) b[i] = name[i % name.length];
        return b;
    }

    // ---- the API

    private static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    private JsonObject api(String method, Map<String, String> p, Map<String, byte[]> files) throws Fail {
        User me = users.get(tokens.get(p(p, "token")));
        switch (method) {
            case "Starting": {
                JsonObject d = new JsonObject();
                d.addProperty("image", abs(splash.get("image")));
                d.addProperty("url", abs(splash.get("url")));
                d.addProperty("location_type", splash.get("location_type"));
                d.addProperty("close", splash.get("close"));
                return ok(d);
            }
            case "CheckVersion": {
                JsonObject d = new JsonObject();
                d.addProperty("content", version.get("content"));
                d.addProperty("is_update", version.get("is_update"));
                d.addProperty("url", base + "/download/app-update.apk");
                d.addProperty("number", version.get("number"));
                return ok(d);
            }
            case "GetNewsFresh":
                return ok(newsArray(fresh(false), me));
            case "GetVideosFresh":
                return ok(newsArray(fresh(true), me));
            case "GetNewsAdList": {
                List<News> ads = new ArrayList<News>();
                for (News n : sorted(news)) if (n.type.equals("3")) ads.add(n);
                return ok(newsArray(ads, me));
            }
            case "GetChannelsList":
                return ok(channelArray(slice(channels, page(p), size(p, 10))));
            case "GetVideoChannelsList":
                return ok(channelArray(slice(videoChannels, page(p), size(p, 10))));
            case "GetAddNewsChannelList": {
                JsonArray a = new JsonArray();
                for (JsonElement e : channels) {
                    if (str(e.getAsJsonObject(), "id").equals("0")) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(e.getAsJsonObject(), "id"));
                    o.addProperty("name", str(e.getAsJsonObject(), "name"));
                    a.add(o);
                }
                return ok(a);
            }
            case "GetNewsList":
                return feed(p, me, false);
            case "GetVideoList":
                return feed(p, me, true);
            case "Search": {
                String keyword = p(p, "keyword"), talkId = p(p, "talk_id");
                List<News> pool = new ArrayList<News>();
                for (News n : sorted(news)) {
                    // a topic's page shows the ads among its posts; a keyword search shows none
                    boolean ad = n.type.equals("3");
                    if ((ad && talkId.equals("")) || hidden(me, n)) continue;
                    if (!keyword.equals("") && !n.title.contains(keyword)) continue;
                    if (!talkId.equals("") && !ad && !n.talkId.equals(talkId)) continue;
                    pool.add(n);
                }
                if (!keyword.equals("") && page(p) == 1 && !p(p, "refresh").equals("1")) {
                    Integer c = searchCounts.get(keyword);
                    searchCounts.put(keyword, c == null ? 1 : c + 1);
                }
                return timed(pick(pool, p, 10), me);
            }
            case "GetSearchKey": {
                List<Map.Entry<String, Integer>> keys = new ArrayList<Map.Entry<String, Integer>>(searchCounts.entrySet());
                Collections.sort(keys, new Comparator<Map.Entry<String, Integer>>() {
                    @Override
                    public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                        return b.getValue() - a.getValue();
                    }
                });
                JsonArray a = new JsonArray();
                for (int i = 0; i < keys.size() && i < 10; i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", keys.get(i).getKey());
                    a.add(o);
                }
                return ok(a);
            }
            case "GetNewsInfo": {
                News n = needNews(p(p, "news_id"));
                n.readCount++;
                JsonObject d = newsJson(n, me);
                d.addProperty("content", absolute(n.content));
                return ok(d);
            }
            case "GetNewsCommentList": {
                News n = needNews(p(p, "news_id"));
                JsonObject d = newsHeader(n, me);
                JsonArray list = new JsonArray();
                // each first-level comment followed by its replies, as the comment tree shows them
                for (Comment c : page(topComments(n.id), page(p), size(p, 10))) {
                    list.add(commentJson(c, me));
                    for (Comment r : subtree(c)) list.add(commentJson(r, me));
                }
                d.add("list", list);
                return ok(d);
            }
            case "GetXJCommentList": {
                News n = needNews(p(p, "news_id"));
                JsonObject d = newsHeader(n, me);
                JsonArray list = new JsonArray();
                for (Comment c : page(topComments(n.id), page(p), size(p, 10))) {
                    JsonObject o = commentJson(c, me);
                    List<Comment> replies = replies(c.id);
                    o.addProperty("comment_count", "" + replies.size());
                    JsonArray first = new JsonArray();
                    if (!replies.isEmpty()) first.add(commentJson(replies.get(0), me));
                    o.add("comments", first);
                    list.add(o);
                }
                d.add("list", list);
                return ok(d);
            }
            case "GetXJLevelCommentList": {
                // the first reply came with GetXJCommentList's "comments": pages start after it
                Comment root = needComment(p(p, "comment_id"));
                List<Comment> replies = replies(root.id);
                int size = size(p, 5), from = 1 + (page(p) - 1) * size;
                JsonArray a = new JsonArray();
                for (int i = from; i < replies.size() && i < from + size; i++) a.add(commentJson(replies.get(i), me));
                return ok(a);
            }
            case "GetNewsLevelCommentList": {
                Comment c = needComment(p(p, "comment_id"));
                JsonObject d = commentJson(c, me);
                JsonArray list = new JsonArray();
                for (Comment r : page(subtree(c), page(p), size(p, 10))) list.add(commentJson(r, me));
                d.add("list", list);
                return ok(d);
            }
            case "AddComment": {
                User u = needUser(me);
                News n = needNews(p(p, "news_id"));
                String content = p(p, "content").trim();
                if (content.equals("")) throw new Fail("评论内容不能为空");
                if (n.nocomm.equals("1")) throw new Fail("该文章已关闭评论");
                String pid = p(p, "pid").equals("") ? "0" : p(p, "pid");
                Comment c = new Comment();
                if (!pid.equals("0")) {
                    Comment parent = needComment(pid);
                    if (!parent.newsId.equals(n.id)) throw new Fail("评论不存在");
                    c.rootId = rootOf(pid);
                }
                c.id = "" + (nextId++);
                c.newsId = n.id;
                c.pid = pid;
                c.userId = u.id;
                c.content = content;
                c.time = System.currentTimeMillis();
                comments.add(c);
                JsonObject d = commentJson(c, me);
                if (pid.equals("0")) {
                    d.addProperty("comment_count", "0");
                    d.add("comments", new JsonArray());
                }
                return ok(d);
            }
            case "GoodComment": {
                User u = needUser(me);
                Comment c = needComment(p(p, "comment_id"));
                if (!c.goods.remove(u.id)) c.goods.add(u.id);
                return ok(goodState(c.goods.contains(u.id), c.goods.size()));
            }
            case "NewsGood": {
                User u = needUser(me);
                News n = needNews(p(p, "news_id"));
                if (!n.goods.add(u.id)) throw new Fail("已经赞过了");
                return ok(goodState(true, n.goods.size()));
            }
            case "CollectNews": {
                User u = needUser(me);
                News n = needNews(p(p, "news_id"));
                if (!u.collects.remove(n.id)) u.collects.add(n.id);
                JsonObject d = new JsonObject();
                d.addProperty("collect_status", u.collects.contains(n.id) ? "1" : "0");
                return ok(d);
            }
            case "Reoprt": {
                User u = needUser(me);
                News n = needNews(p(p, "news_id"));
                reports.add(new Report(u.id, n.id, "", p(p, "reason")));
                u.hiddenNews.add(n.id);
                return ok(new JsonObject());
            }
            case "ReoprtUser": {
                User u = needUser(me);
                User who = needOther(p(p, "user_id"));
                reports.add(new Report(u.id, "", who.id, ""));
                u.hiddenUsers.add(who.id);
                return ok(new JsonObject());
            }
            case "ConcernUser": {
                User u = needUser(me);
                User who = needOther(p(p, "user_id"));
                if (who == u) throw new Fail("不能关注自己");
                if (!u.follows.remove(who.id)) u.follows.add(who.id);
                JsonObject d = new JsonObject();
                d.addProperty("follow_status", u.follows.contains(who.id) ? "1" : "0");
                return ok(d);
            }
            case "GetTalkList": {
                JsonArray a = new JsonArray();
                for (JsonElement e : talks) a.add(talkJson(e.getAsJsonObject()));
                return ok(p(p, "type").equals("1") ? a : slice(a, page(p), 10));
            }
            case "GetTalkInfo": {
                JsonObject t = talk(p(p, "talk_id"));
                if (t == null) throw new Fail("话题不存在");
                return ok(talkJson(t));
            }
            case "AddNews": {
                User u = needUser(me);
                String content = p(p, "content"), intro = p(p, "intro").trim();
                if (intro.equals("")) throw new Fail("内容不能为空");
                if (channel(p(p, "channel_id")) == null || p(p, "channel_id").equals("0")) throw new Fail("频道不存在");
                String talkId = p(p, "talk_id");
                if (!talkId.equals("") && talk(talkId) == null) throw new Fail("话题不存在");
                News n = post(u);
                n.channelId = p(p, "channel_id");
                n.talkId = talkId;
                n.title = intro.length() > 30 ? intro.substring(0, 30) : intro;
                n.summary = intro;
                n.content = "<p>" + escape(content).replace("\n", "<br/>") + "</p>";
                // a picture post: its pictures come as the parts picture1, picture2, ...
                for (int i = 1; files.containsKey("picture" + i); i++) {
                    String url = "/picture/" + n.id + "-" + i + ".png";
                    avatars.put(url, files.get("picture" + i));
                    n.images.add(url);
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", n.id);
                return ok(d);
            }
            case "SaveLink": {
                User u = needUser(me);
                String url = p(p, "url").trim();
                if (!url.startsWith("http://") && !url.startsWith("https://")) throw new Fail("链接无效");
                News n = post(u);
                n.title = p(p, "title").trim().equals("") ? url : p(p, "title").trim();
                n.summary = n.title;
                n.fromUrl = url;
                JsonObject d = new JsonObject();
                d.addProperty("id", n.id);
                return ok(d);
            }
            case "GetLinkTitle": {
                String url = p(p, "url").trim();
                if (!url.startsWith("http://") && !url.startsWith("https://")) throw new Fail("链接无效");
                JsonObject d = new JsonObject();
                d.addProperty("title", p(p, "title"));
                d.addProperty("url", url);
                return ok(d);
            }
            case "Login": {
                User u = byAccount(p(p, "phone"));
                if (u == null) throw new Fail("用户不存在");
                if (!u.password.equals(p(p, "password"))) throw new Fail("密码错误");
                return ok(loginResult(u));
            }
            case "LoginGetMsg": {
                String phone = needPhone(p);
                JsonObject r = ok(new JsonObject());
                if (findUserByPhone(phone) == null) {
                    r.addProperty("isreg", "1");
                } else {
                    sendCode(phone);
                    r.addProperty("isreg", "0");
                }
                return r;
            }
            case "LoginByCode": {
                String phone = needPhone(p);
                User u = findUserByPhone(phone);
                if (u == null) throw new Fail("用户不存在");
                useCode(phone, p(p, "code"));
                return ok(loginResult(u));
            }
            case "RegisterGetMsg": {
                String phone = needPhone(p);
                if (findUserByPhone(phone) != null) throw new Fail("该手机号已注册");
                sendCode(phone);
                return ok(new JsonObject());
            }
            case "Register": {
                String phone = needPhone(p);
                if (findUserByPhone(phone) != null) throw new Fail("该手机号已注册");
                if (p(p, "password").length() < 6) throw new Fail("密码至少6位");
                useCode(phone, p(p, "code"));
                User u = newUser(p(p, "password"));
                u.phone = phone;
                u.name = p(p, "nickname").equals("") ? "用户" + phone.substring(phone.length() - 4) : p(p, "nickname");
                if (!p(p, "email").equals("") && byAccount(p(p, "email")) == null) u.email = p(p, "email");
                return ok(loginResult(u));
            }
            case "RegisterMail": {
                String email = p(p, "email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("邮箱格式不正确");
                if (byAccount(email) != null) throw new Fail("该邮箱已注册");
                if (p(p, "password").length() < 6) throw new Fail("密码至少6位");
                User u = newUser(p(p, "password"));
                u.email = email;
                u.name = email.substring(0, email.indexOf('@'));
                return ok(loginResult(u));
            }
            case "ForgetPwdGetMsg": {
                String phone = needPhone(p);
                if (findUserByPhone(phone) == null) throw new Fail("用户不存在");
                sendCode(phone);
                return ok(new JsonObject());
            }
            case "ResetPwd": {
                String phone = needPhone(p);
                User u = findUserByPhone(phone);
                if (u == null) throw new Fail("用户不存在");
                if (p(p, "password").length() < 6) throw new Fail("密码至少6位");
                useCode(phone, p(p, "code"));
                u.password = p(p, "password");
                return ok(new JsonObject());
            }
            case "GetUserInfo": {
                User u = who(p, me);
                JsonObject d = userJson(u);
                d.addProperty("follow_status", me != null && me.follows.contains(u.id) ? "1" : "0");
                return ok(d);
            }
            case "GetPersonalInfo": {
                User u = needUser(me);
                JsonObject d = new JsonObject();
                d.addProperty("id", u.id);
                d.addProperty("name", u.name);
                d.addProperty("phone", u.phone);
                d.addProperty("nickname", u.name);
                d.addProperty("token", p(p, "token"));
                d.addProperty("header", abs(u.avatar));
                d.addProperty("sex", u.sex);
                d.addProperty("intro", u.intro);
                d.addProperty("invite_code", u.inviteCode);
                return ok(d);
            }
            case "ModifyUserInfo": {
                User u = needUser(me);
                String nickname = p(p, "nickname").trim(), phone = p(p, "phone").trim(), email = p(p, "email").trim();
                if (nickname.equals("")) throw new Fail("昵称不能为空");
                if (!phone.equals("") && !phone.equals(u.phone)) {
                    if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
                    if (findUserByPhone(phone) != null) throw new Fail("该手机号已被使用");
                }
                if (!email.equals("") && !email.equals(u.email) && byAccount(email) != null) throw new Fail("该邮箱已被使用");
                String areaName = p(p, "areaId").equals("") ? u.areaName : cityName(p(p, "areaId"));
                if (areaName == null) throw new Fail("地区不存在");
                u.name = nickname;
                if (!phone.equals("")) u.phone = phone;
                u.email = email;
                if (!p(p, "sex").equals("")) u.sex = p(p, "sex");
                if (!p(p, "areaId").equals("")) u.areaId = p(p, "areaId");
                u.areaName = areaName;
                u.intro = p(p, "intro");
                byte[] avatar = files.get("avatar");
                if (avatar != null && avatar.length > 0) {
                    u.avatar = "/avatar/" + u.id + "-" + (nextId++) + ".png";
                    avatars.put(u.avatar, avatar);
                }
                return ok(userJson(u));
            }
            case "GetCity":
                return ok(cities.deepCopy());
            case "GetFcount": {
                User u = who(p, me);
                JsonObject d = new JsonObject();
                d.addProperty("fcount", "" + fans(u).size());
                d.addProperty("scount", "" + u.follows.size());
                return ok(d);
            }
            case "GetCollectList": {
                User u = who(p, me);
                List<News> list = new ArrayList<News>();
                for (int i = u.collects.size() - 1; i >= 0; i--) list.add(findNews(u.collects.get(i)));
                return ok(newsArray(page(list, page(p), size(p, 10)), me));
            }
            case "GetUserPublishList": {
                User u = who(p, me);
                List<News> list = new ArrayList<News>();
                for (News n : sorted(news)) if (n.userId.equals(u.id) && !n.type.equals("3")) list.add(n);
                return ok(newsArray(page(list, page(p), size(p, 10)), me));
            }
            case "GetUserHotList": {
                User u = who(p, me);
                List<News> list = new ArrayList<News>();
                for (News n : sorted(news)) if (n.userId.equals(u.id) && !n.type.equals("3")) list.add(n);
                Collections.sort(list, new Comparator<News>() {
                    @Override
                    public int compare(News a, News b) {
                        return Long.compare(heat(b), heat(a));
                    }
                });
                return ok(newsArray(page(list, page(p), size(p, 10)), me));
            }
            case "GetUserCommentList": {
                User u = who(p, me);
                List<Comment> list = new ArrayList<Comment>();
                for (Comment c : comments) if (c.userId.equals(u.id)) list.add(c);
                Collections.reverse(list);
                JsonArray a = new JsonArray();
                for (Comment c : page(list, page(p), size(p, 10))) {
                    News n = findNews(c.newsId);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", c.id);
                    o.addProperty("user_id", u.id);
                    if (u != me) {
                        // the asker's own comments leave the name and avatar out: the app shows its own
                        o.addProperty("user_name", u.name);
                        o.addProperty("user_header", abs(u.avatar));
                    }
                    o.addProperty("created_time", when(c.time));
                    o.addProperty("content", c.content);
                    o.addProperty("news_id", c.newsId);
                    o.addProperty("news_title", n == null ? "" : n.title);
                    o.addProperty("news_image", n == null ? "" : abs(n.images.isEmpty() ? n.bigimage : n.images.get(0)));
                    a.add(o);
                }
                return ok(a);
            }
            case "GetUserConcernList": {
                User u = who(p, me);
                List<User> list = new ArrayList<User>();
                for (String id : u.follows) list.add(users.get(id));
                Collections.reverse(list);
                return ok(concernArray(page(list, page(p), size(p, 10))));
            }
            case "GetUserConcernedList": {
                User u = who(p, me);
                return ok(concernArray(page(fans(u), page(p), size(p, 10))));
            }
            default:
                throw new Fail("未知的请求：" + method);
        }
    }

    // ---- feeds

    /** GetNewsList and GetVideoList: {time, data}. */
    private JsonObject feed(Map<String, String> p, User me, boolean videos) throws Fail {
        String channelId = p(p, "channel_id");
        if ((videos ? videoChannel(channelId) : channel(channelId)) == null) throw new Fail("频道不存在");
        List<News> pool = new ArrayList<News>();
        for (News n : sorted(news)) {
            if (hidden(me, n)) continue;
            boolean isVideoChannel = videoChannel(n.channelId) != null && !n.channelId.equals("0");
            if (videos ? !isVideoChannel || !n.type.equals("2") : isVideoChannel) continue;
            if (!channelId.equals("0") && !n.channelId.equals(channelId)) continue;
            pool.add(n);
        }
        return timed(pick(pool, p, size(p, 10)), me);
    }

    /**
     * The slice the request asks for, less the ids in used_id: with refresh "1", the newest items
     * published after "time" (ms; 0 or "" for all); otherwise page "page" (from 1; 0 counts as 1).
     */
    private List<News> pick(List<News> pool, Map<String, String> p, int size) {
        Set<String> used = new HashSet<String>();
        for (String id : p(p, "used_id").split(",")) used.add(id.trim());
        List<News> left = new ArrayList<News>();
        for (News n : pool) if (!used.contains(n.id)) left.add(n);
        if (p(p, "refresh").equals("1")) {
            long after = parseLong(p(p, "time"));
            List<News> newer = new ArrayList<News>();
            for (News n : left) if (n.time > after && newer.size() < size) newer.add(n);
            return newer;
        }
        return page(left, page(p), size);
    }

    private JsonObject timed(List<News> list, User me) {
        JsonObject r = ok(newsArray(list, me));
        r.addProperty("time", "" + System.currentTimeMillis());
        return r;
    }

    /** The 20 oldest articles (or videos): the filler the app shows when a refresh finds nothing new. */
    private List<News> fresh(boolean videos) {
        List<News> list = new ArrayList<News>();
        List<News> all = sorted(news);
        Collections.reverse(all);
        for (News n : all) {
            boolean isVideoChannel = videoChannel(n.channelId) != null && !n.channelId.equals("0");
            if (videos ? isVideoChannel && n.type.equals("2") : !isVideoChannel && !n.type.equals("3") && !n.type.equals("2")) list.add(n);
            if (list.size() == 20) break;
        }
        return list;
    }

    private List<News> sorted(List<News> list) {
        List<News> copy = new ArrayList<News>(list);
        Collections.sort(copy, new Comparator<News>() {
            @Override
            public int compare(News a, News b) {
                return Long.compare(b.time, a.time);
            }
        });
        return copy;
    }

    private boolean hidden(User me, News n) {
        return me != null && (me.hiddenNews.contains(n.id) || me.hiddenUsers.contains(n.userId));
    }

    private long heat(News n) {
        return n.readCount + 10L * n.goods.size() + 10L * commentsOf(n.id);
    }

    private News post(User u) {
        News n = new News();
        n.id = "" + (nextId++);
        n.userId = u.id;
        n.time = System.currentTimeMillis();
        news.add(n);
        return n;
    }

    // ---- JSON of the state

    private JsonArray newsArray(List<News> list, User me) {
        JsonArray a = new JsonArray();
        for (News n : list) a.add(newsJson(n, me));
        return a;
    }

    private JsonObject newsJson(News n, User me) {
        User author = users.get(n.userId);
        JsonObject talk = talk(n.talkId);
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("user_id", n.userId);
        o.addProperty("title", n.title);
        o.addProperty("abstract", n.summary);
        o.addProperty("tag", n.tag);
        o.addProperty("type", n.type);
        o.addProperty("location_type", n.locationType);
        o.addProperty("bigimage", abs(n.bigimage));
        JsonArray images = new JsonArray();
        for (String i : n.images) images.add(abs(i));
        o.add("images", images);
        o.addProperty("user_name", author == null ? "" : author.name);
        o.addProperty("comment_count", "" + commentsOf(n.id));
        o.addProperty("created_time", when(n.time));
        JsonArray content = new JsonArray();
        for (String[] ic : n.imageContent) {
            JsonObject c = new JsonObject();
            c.addProperty("image", abs(ic[0]));
            c.addProperty("abstract", ic[1]);
            content.add(c);
        }
        o.add("image_content", content);
        o.addProperty("video_url", abs(n.videoUrl));
        o.addProperty("video_duration", n.videoDuration);
        o.addProperty("user_avatar", author == null ? "" : abs(author.avatar));
        o.addProperty("read_count", "" + n.readCount);
        o.addProperty("ad_url", abs(n.adUrl));
        o.addProperty("good_count", "" + n.goods.size());
        o.addProperty("good_status", me != null && n.goods.contains(me.id) ? "1" : "0");
        o.addProperty("collect_status", me != null && me.collects.contains(n.id) ? "1" : "0");
        o.addProperty("share_url", base + "/article/" + n.id);
        o.addProperty("domain", n.fromUrl.startsWith("http") ? hostOf(n.fromUrl) : "");
        o.addProperty("from_url", abs(n.fromUrl));
        o.addProperty("talk_id", n.talkId);
        o.addProperty("talk_name", talk == null ? "" : str(talk, "name"));
        o.addProperty("talk_top", n.talkTop);
        o.addProperty("nocomm", n.nocomm);
        return o;
    }

    /** The news item with the fields the comment pages' headers also read. */
    private JsonObject newsHeader(News n, User me) {
        JsonObject d = newsJson(n, me);
        d.addProperty("news_id", n.id);
        d.addProperty("slstr", d.get("created_time").getAsString());
        return d;
    }

    private JsonObject commentJson(Comment c, User me) {
        User u = users.get(c.userId);
        Comment parent = c.pid.equals("0") ? null : comment(c.pid);
        boolean reply = !c.pid.equals("0");
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("comment_id", treeParent(c));
        o.addProperty("pid", c.pid);
        o.addProperty("puser_id", parent == null ? "0" : parent.userId);
        o.addProperty("user_id", c.userId);
        o.addProperty("news_id", c.newsId);
        o.addProperty("content", c.content);
        o.addProperty("good_count", "" + c.goods.size());
        o.addProperty("user_name", u == null ? "" : u.name);
        o.addProperty("user_avatar", u == null ? "" : abs(u.avatar));
        o.addProperty("created_time", when(c.time));
        o.addProperty("good_status", me != null && c.goods.contains(me.id) ? "1" : "0");
        o.addProperty("level", "" + level(c));
        o.addProperty("child_count", "" + children(c.id).size());
        o.addProperty("comment_count", "" + (reply ? children(c.id).size() : replies(c.id).size()));
        // a reply to a reply names whom it answers; a reply to the comment itself names no one
        String puser = parent == null || parent.pid.equals("0") || users.get(parent.userId) == null ? "" : users.get(parent.userId).name;
        o.addProperty("puser_name", puser);
        o.addProperty("bad_count", "0");
        o.addProperty("bad_status", "0");
        return o;
    }

    /** 1 a first-level comment, 2 a reply to it, 3 a reply to a reply (and deeper) */
    private int level(Comment c) {
        int level = 1;
        while (!c.pid.equals("0") && level < 3) {
            c = comment(c.pid);
            if (c == null) break;
            level++;
        }
        return level;
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("avatar", abs(u.avatar));
        o.addProperty("sex", u.sex);
        o.addProperty("intro", u.intro);
        o.addProperty("areaName", u.areaName);
        o.addProperty("areaId", u.areaId);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("retype", u.retype);
        o.addProperty("invite_code", u.inviteCode);
        return o;
    }

    private JsonObject loginResult(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, u.id);
        JsonObject user = userJson(u);
        user.addProperty("password", u.password);
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.add("user", user);
        return d;
    }

    private JsonArray concernArray(List<User> list) {
        JsonArray a = new JsonArray();
        for (User u : list) {
            JsonObject o = new JsonObject();
            o.addProperty("user_id", u.id);
            o.addProperty("user_name", u.name);
            o.addProperty("user_header", abs(u.avatar));
            o.addProperty("user_intro", u.intro);
            a.add(o);
        }
        return a;
    }

    private JsonArray channelArray(JsonArray list) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("image", abs(str(o, "image")));
        }
        return list;
    }

    private JsonObject talkJson(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(t, "id"));
        o.addProperty("name", str(t, "name"));
        o.addProperty("abstract", str(t, "abstract"));
        o.addProperty("image", abs(str(t, "image")));
        o.addProperty("share_url", base + "/talk/" + str(t, "id"));
        return o;
    }

    private static JsonObject goodState(boolean on, int count) {
        JsonObject d = new JsonObject();
        d.addProperty("good_status", on ? "1" : "0");
        d.addProperty("good_count", "" + count);
        return d;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("msg", "ok");
        r.add("data", data);
        return r;
    }

    // ---- look-ups

    private static String p(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int page(Map<String, String> p) {
        return Math.max(1, (int) parseLong(p(p, "page")));
    }

    private static int size(Map<String, String> p, int dflt) {
        long s = parseLong(p(p, "size"));
        return s > 0 ? (int) s : dflt;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = (page - 1) * size;
        if (from >= list.size()) return new ArrayList<T>();
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static JsonArray slice(JsonArray a, int page, int size) {
        JsonArray r = new JsonArray();
        for (int i = (page - 1) * size; i < a.size() && i < page * size; i++) r.add(a.get(i).deepCopy());
        return r;
    }

    private User needUser(User me) throws Fail {
        if (me == null) throw new Fail("请先登录");
        return me;
    }

    private User needOther(String id) throws Fail {
        User u = users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** user_id "" is the asker */
    private User who(Map<String, String> p, User me) throws Fail {
        return p(p, "user_id").equals("") ? needUser(me) : needOther(p(p, "user_id"));
    }

    private User byAccount(String account) {
        if (account.trim().equals("")) return null;
        for (User u : users.values()) {
            if (u.phone.equals(account.trim()) || u.email.equalsIgnoreCase(account.trim())) return u;
        }
        return null;
    }

    private User newUser(String password) {
        User u = new User();
        u.id = "" + (nextId++);
        u.password = password;
        u.avatar = "/img/avatar-" + u.id + ".png";
        u.inviteCode = "NA" + u.id;
        users.put(u.id, u);
        return u;
    }

    private List<User> fans(User u) {
        List<User> list = new ArrayList<User>();
        for (User f : users.values()) if (f.follows.contains(u.id)) list.add(f);
        return list;
    }

    private News needNews(String id) throws Fail {
        News n = findNews(id);
        if (n == null) throw new Fail("内容不存在或已删除");
        return n;
    }

    private Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    private Comment needComment(String id) throws Fail {
        Comment c = comment(id);
        if (c == null) throw new Fail("评论不存在");
        return c;
    }

    /** a news item's first-level comments, newest first */
    private List<Comment> topComments(String newsId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) if (c.newsId.equals(newsId) && c.pid.equals("0")) list.add(c);
        Collections.reverse(list);
        return list;
    }

    /** every reply under a first-level comment, oldest first */
    private List<Comment> replies(String rootId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) if (c.rootId.equals(rootId)) list.add(c);
        return list;
    }

    /**
     * The comment a comment hangs under in the tree of three levels: the one it answers, or for an
     * answer to a level-3 reply, the level-2 reply that one hangs under. "0" for a first-level comment.
     */
    private String treeParent(Comment c) {
        if (c.pid.equals("0")) return "0";
        Comment answered = comment(c.pid);
        if (answered == null) return c.rootId;
        return level(answered) < 3 ? answered.id : treeParent(answered);
    }

    /** the comments hanging directly under this one, oldest first */
    private List<Comment> children(String id) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) if (!c.pid.equals("0") && treeParent(c).equals(id)) list.add(c);
        return list;
    }

    /** everything under the comment, each reply followed by its own replies */
    private List<Comment> subtree(Comment c) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment child : children(c.id)) {
            list.add(child);
            list.addAll(subtree(child));
        }
        return list;
    }

    private int commentsOf(String newsId) {
        int n = 0;
        for (Comment c : comments) if (c.newsId.equals(newsId)) n++;
        return n;
    }

    private JsonObject find(JsonArray a, String id) {
        for (JsonElement e : a) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject channel(String id) {
        return find(channels, id);
    }

    private JsonObject videoChannel(String id) {
        return find(videoChannels, id);
    }

    private JsonObject talk(String id) {
        return id.equals("") ? null : find(talks, id);
    }

    private String cityName(String areaId) {
        for (JsonElement prov : cities) {
            for (JsonElement c : prov.getAsJsonObject().getAsJsonArray("city")) {
                if (str(c.getAsJsonObject(), "areaId").equals(areaId)) return str(c.getAsJsonObject(), "areaName");
            }
        }
        return null;
    }

    private String needPhone(Map<String, String> p) throws Fail {
        String phone = p(p, "phone").trim();
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return phone;
    }

    private void sendCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
    }

    private void useCode(String phone, String code) throws Fail {
        String want = smsCodes.get(phone);
        if (want == null || !want.equals(code.trim())) throw new Fail("验证码错误");
        smsCodes.remove(phone);
    }

    // ---- text

    /** "/x" paths of this server become absolute URLs */
    private String abs(String url) {
        return url != null && url.startsWith("/") ? base + url : url == null ? "" : url;
    }

    /** makes the src="/..." of HTML content absolute */
    private String absolute(String html) {
        return html.replace("src=\"/", "src=\"" + base + "/").replace("href=\"/", "href=\"" + base + "/");
    }

    private static String when(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000L;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 24 * 60) return (minutes / 60) + "小时前";
        return new SimpleDateFormat("MM-dd HH:mm", Locale.ROOT).format(new Date(time));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (IOException e) {
            return "";
        }
    }

    /** The page's <title>, or "" when it can't be read. */
    private static String fetchTitle(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            if (c.getResponseCode() != 200) return "";
            byte[] page = readAll(c.getInputStream());
            Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE)
                    .matcher(new String(page, StandardCharsets.UTF_8));
            return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
        } catch (IOException e) {
            return "";
        }
    }
}
