/*
 * StubServer: a small in-process HTTPS server that stands in for the app's servers
 * (h5-api.aoneroom.com, 123movienow.cc, updates.example), which can't be reached here.
 * The test JVM points those names at 127.0.0.1 with stubs/hosts and trusts stubs/stub-server.p12.
 * Every answer is computed from stubs/catalogue.json (the films and series); stubs/update.json is
 * the update manifest; stubs/media/ holds the video, the poster and the update APK it serves.
 */
package com.example.viumo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    private static final String API = "/wefeed-h5api-bff";
    private static final String IMAGE = "https://h5-api.aoneroom.com/image/";
    private static final int SAMPLE_SECONDS = 20; // length of media/sample.mp4
    // Genre rows of the tab feed; Western has no title in the catalogue, so its row has no subjects.
    private static final String[] TAB_GENRES = {"Action", "Comedy", "Drama", "Sci-Fi", "Thriller",
            "Romance", "Documentary", "Animation", "Horror", "Western"};
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,18})-(\\d{0,18})");
    private static final Comparator<JSONObject> BY_RATING =
            Comparator.comparingDouble((JSONObject t) -> -Double.parseDouble(t.optString("imdbRatingValue", "0")))
                    .thenComparing(t -> t.optString("title"));

    private static HttpsServer server;
    private static File dir;
    private static List<JSONObject> titles;

    /** Starts the server once; does nothing if it runs already (here or in another class loader). */
    public static synchronized void start() {
        if (server != null) return;
        try {
            dir = new File(System.getProperty("user.dir"), "stubs");
            JSONArray list = new JSONArray(read("catalogue.json"));
            List<JSONObject> loaded = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) loaded.add(list.getJSONObject(i));
            titles = loaded;

            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, "stub-server.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS server can't set up its EC groups through Conscrypt, which Robolectric
            // puts first: let it do so once (per JVM) with the JDK's own providers.
            Provider conscrypt = Security.getProvider("Conscrypt");
            if (conscrypt != null) Security.removeProvider("Conscrypt");
            ssl.createSSLEngine();
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);

            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", StubServer::handle);
            // The dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            // Port taken: a copy of this class in another class loader already serves.
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** For tests only: the update manifest to serve; null serves stubs/update.json again. */
    public static void setUpdateManifest(String json) {
        // A system property, so that the copy of this class that serves sees it from any class loader.
        if (json == null) System.clearProperty("stub.updateManifest");
        else System.setProperty("stub.updateManifest", json);
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals(API + "/home")) {
                sendData(ex, home());
            } else if (path.equals(API + "/tab-operating")) {
                sendData(ex, tab());
            } else if (path.equals(API + "/subject/trending")) {
                List<JSONObject> all = sorted(titles, BY_RATING);
                sendData(ex, page("subjectList", subjects(all), num(q.get("page"), 1), num(q.get("perPage"), 18)));
            } else if (path.equals(API + "/subject/search")) {
                sendData(ex, search(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            } else if (path.equals(API + "/detail")) {
                sendData(ex, detail(find("detailPath", q.get("detailPath"))));
            } else if (path.equals(API + "/subject/detail-rec")) {
                sendData(ex, recommendations(find("subjectId", q.get("subjectId")),
                        num(q.get("page"), 1), num(q.get("perPage"), 18)));
            } else if (path.equals(API + "/subject/play")) {
                sendData(ex, play(find("subjectId", q.get("subjectId")), num(q.get("se"), -1), num(q.get("ep"), -1)));
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()).split("/"));
            } else if (path.startsWith("/image/") && path.endsWith(".png")) {
                // Every image path ending in .png gets the same media/poster.png bytes in this
                // stub, whether it is a poster, an avatar or a genre tile, so a test can tell that
                // an image was fetched but not which one.
                send(ex, 200, "image/png", Files.readAllBytes(new File(dir, "media/poster.png").toPath()));
            } else if (path.equals("/viumo_update.json")) {
                String json = System.getProperty("stub.updateManifest", read("update.json"));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/viumo-update.apk")) {
                send(ex, 200, "application/vnd.android.package-archive",
                        Files.readAllBytes(new File(dir, "media/viumo-update.apk").toPath()));
            } else {
                throw new HttpError(404, "not found: " + path);
            }
        } catch (HttpError e) {
            sendError(ex, e.status, e.getMessage());
        } catch (Exception e) {
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- answers ----

    private static JSONObject home() throws JSONException {
        JSONArray ops = new JSONArray();
        List<JSONObject> best = sorted(titles, BY_RATING);
        JSONArray banners = new JSONArray();
        for (JSONObject t : best.subList(0, Math.min(5, best.size()))) {
            banners.put(new JSONObject()
                    .put("title", t.getString("title"))
                    .put("image", new JSONObject().put("url", image(t)))
                    .put("detailPath", t.getString("detailPath"))
                    .put("subjectId", t.getString("subjectId"))
                    .put("subject", subject(t)));
        }
        ops.put(new JSONObject().put("type", "BANNER").put("position", 1)
                .put("banner", new JSONObject().put("items", banners)));
        int pos = 2;
        ops.put(row("Top Rated", pos++, first(best, 12)));
        List<JSONObject> newest = sorted(titles, Comparator.comparing((JSONObject t) -> t.optString("releaseDate")).reversed());
        ops.put(row("New Releases", pos++, first(newest, 12)));
        ops.put(row("Series", pos++, titles.stream().filter(t -> t.optInt("subjectType") == 2).collect(Collectors.toList())));
        for (String g : genres()) ops.put(row(g, pos++, withGenre(g)));
        return new JSONObject().put("operatingList", ops);
    }

    private static JSONObject tab() throws JSONException {
        JSONArray filters = new JSONArray();
        for (String g : genres()) {
            String url = IMAGE + "genre-" + g.toLowerCase().replaceAll("[^a-z0-9]+", "-") + ".png";
            filters.put(new JSONObject().put("title", g).put("query", "genre=" + g)
                    .put("image", new JSONObject().put("url", url).put("blurHash", "")));
        }
        JSONArray ops = new JSONArray();
        ops.put(new JSONObject().put("type", "FILTER").put("position", 1).put("filters", filters));
        ops.put(row("Editors' Picks", 2, first(sorted(titles, BY_RATING), 6)));
        int pos = 3;
        for (String g : TAB_GENRES) ops.put(row(g, pos++, withGenre(g)));
        return new JSONObject().put("operatingList", ops);
    }

    private static JSONObject search(String text) throws JSONException {
        JSONObject body;
        try {
            body = new JSONObject(text);
        } catch (JSONException e) {
            throw new HttpError(400, "body is not JSON");
        }
        String keyword = body.isNull("keyword") ? "" : body.optString("keyword").trim();
        if (keyword.isEmpty()) throw new HttpError(400, "keyword is required");
        String k = keyword.toLowerCase();
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject t : titles) {
            if (t.optString("title").toLowerCase().contains(k)) {
                items.add(subject(t).put("stills", new JSONObject().put("url", image(t))));
            }
        }
        return page("items", items, body.optInt("page", 1), body.optInt("perPage", 18));
    }

    private static JSONObject detail(JSONObject t) throws JSONException {
        JSONObject subject = subject(t);
        if (t.optBoolean("hasTrailer")) {
            String url = "https://h5-api.aoneroom.com/media/trailer/" + t.getString("subjectId") + ".mp4";
            subject.put("trailer", new JSONObject().put("videoAddress",
                    new JSONObject().put("url", url).put("duration", SAMPLE_SECONDS)));
        }
        JSONArray stars = new JSONArray();
        JSONArray cast = t.optJSONArray("cast");
        for (int i = 0; cast != null && i < cast.length(); i++) {
            JSONObject c = cast.getJSONObject(i);
            int n = Integer.parseInt(t.getString("subjectId")) * 10 + i + 1;
            stars.put(new JSONObject().put("name", c.getString("name"))
                    .put("character", c.getString("character"))
                    .put("avatarUrl", IMAGE + "avatar-" + n + ".png"));
        }
        JSONArray seasons = t.optJSONArray("seasons");
        if (seasons == null) seasons = new JSONArray().put(new JSONObject().put("se", 0).put("maxEp", 0));
        return new JSONObject().put("subject", subject).put("stars", stars)
                .put("resource", new JSONObject().put("seasons", seasons));
    }

    private static JSONObject recommendations(JSONObject t, int page, int perPage) throws JSONException {
        List<String> genres = genresOf(t);
        List<JSONObject> others = titles.stream()
                .filter(o -> o != t && genresOf(o).stream().anyMatch(genres::contains))
                .sorted(BY_RATING).collect(Collectors.toList());
        return page("items", subjects(others), page, perPage);
    }

    private static JSONObject play(JSONObject t, int se, int ep) throws JSONException {
        if (!episodeExists(t, se, ep)) throw new HttpError(404, "no such episode");
        String id = t.getString("subjectId");
        long size = new File(dir, "media/sample.mp4").length();
        JSONArray streams = new JSONArray();
        JSONArray qualities = t.getJSONArray("qualities");
        for (int i = 0; i < qualities.length(); i++) {
            String quality = qualities.getString(i);
            // Every stream of every title, season, episode and quality in this stub points at the
            // same sample.mp4. Its size is that file's length, while its duration is the
            // catalogue's figure, so the two need not agree.
            streams.put(new JSONObject()
                    .put("id", id + "-" + se + "-" + ep + "-" + quality)
                    .put("format", "MP4")
                    .put("resolutions", quality)
                    .put("url", "https://123movienow.cc/media/" + id + "/" + se + "/" + ep + "/" + quality + ".mp4")
                    .put("size", size)
                    .put("duration", t.getInt("duration")));
        }
        return new JSONObject().put("streams", streams);
    }

    /** Serves sample.mp4 for a trailer or stream path that exists, honouring a byte range. */
    private static void media(HttpExchange ex, String[] p) throws IOException, JSONException {
        boolean ok = false;
        if (p.length == 2 && p[0].equals("trailer") && p[1].endsWith(".mp4")) {
            JSONObject t = lookup("subjectId", p[1].substring(0, p[1].length() - 4));
            ok = t != null && t.optBoolean("hasTrailer");
        } else if (p.length == 4 && p[3].endsWith(".mp4")) {
            JSONObject t = lookup("subjectId", p[0]);
            ok = t != null && episodeExists(t, num(p[1], -1), num(p[2], -1))
                    && hasQuality(t, p[3].substring(0, p[3].length() - 4));
        }
        if (!ok) throw new HttpError(404, "no such media");

        // Both trailers and streams are served from the one sample.mp4, and the path is checked
        // against the catalogue only to choose between this file and a 404.
        byte[] data = Files.readAllBytes(new File(dir, "media/sample.mp4").toPath());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        // This stub honours only one "bytes=from-to" or "bytes=from-" range. HTTP also allows a
        // suffix range such as "bytes=-500", which means the last 500 bytes, and a list of ranges.
        // Either fails the pattern here and gets the whole file with 200.
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, "video/mp4", data);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (from >= data.length || to < from) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "video/mp4", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, "video/mp4", Arrays.copyOfRange(data, (int) from, (int) to + 1));
    }

    // ---- catalogue helpers ----

    private static JSONObject subject(JSONObject t) throws JSONException {
        JSONObject s = new JSONObject();
        for (String k : new String[]{"subjectId", "subjectType", "title", "description", "releaseDate",
                "duration", "genre", "countryName", "imdbRatingValue", "detailPath"}) {
            s.put(k, t.get(k));
        }
        return s.put("cover", new JSONObject().put("url", image(t)).put("blurHash", ""));
    }

    private static List<JSONObject> subjects(List<JSONObject> list) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : list) out.add(subject(t));
        return out;
    }

    /** A film row; an empty list leaves out the "subjects" key. */
    private static JSONObject row(String title, int position, List<JSONObject> list) throws JSONException {
        JSONObject r = new JSONObject().put("type", "SUBJECTS_MOVIE").put("title", title).put("position", position);
        return list.isEmpty() ? r : r.put("subjects", new JSONArray(subjects(list)));
    }

    /** One page of items (pages count from 1; below 1 is the first) with its pager. */
    private static JSONObject page(String key, List<JSONObject> items, int page, int perPage) throws JSONException {
        page = Math.max(page, 1);
        if (perPage < 1) perPage = 18;
        int from = (int) Math.min((long) (page - 1) * perPage, items.size());
        int to = Math.min(from + perPage, items.size());
        JSONObject pager = new JSONObject().put("page", page).put("perPage", perPage)
                .put("totalCount", items.size()).put("hasMore", to < items.size()).put("nextPage", page + 1);
        return new JSONObject().put(key, new JSONArray(items.subList(from, to))).put("pager", pager);
    }

    private static boolean episodeExists(JSONObject t, int se, int ep) throws JSONException {
        JSONArray seasons = t.optJSONArray("seasons");
        if (seasons == null) return se == 0 && ep == 0;
        for (int i = 0; i < seasons.length(); i++) {
            JSONObject s = seasons.getJSONObject(i);
            if (s.getInt("se") == se) return ep >= 1 && ep <= s.getInt("maxEp");
        }
        return false;
    }

    private static boolean hasQuality(JSONObject t, String quality) throws JSONException {
        JSONArray qualities = t.getJSONArray("qualities");
        for (int i = 0; i < qualities.length(); i++) if (qualities.getString(i).equals(quality)) return true;
        return false;
    }

    private static JSONObject find(String key, String value) {
        JSONObject t = lookup(key, value);
        if (t == null) throw new HttpError(404, "unknown " + key + ": " + value);
        return t;
    }

    private static JSONObject lookup(String key, String value) {
        for (JSONObject t : titles) if (t.optString(key).equals(value)) return t;
        return null;
    }

    private static List<String> genresOf(JSONObject t) {
        List<String> out = new ArrayList<>();
        for (String g : t.optString("genre").split(",")) if (!g.trim().isEmpty()) out.add(g.trim());
        return out;
    }

    private static TreeSet<String> genres() {
        TreeSet<String> out = new TreeSet<>();
        for (JSONObject t : titles) out.addAll(genresOf(t));
        return out;
    }

    private static List<JSONObject> withGenre(String g) {
        return titles.stream().filter(t -> genresOf(t).contains(g)).collect(Collectors.toList());
    }

    private static List<JSONObject> sorted(List<JSONObject> list, Comparator<JSONObject> order) {
        List<JSONObject> out = new ArrayList<>(list);
        out.sort(order);
        return out;
    }

    private static List<JSONObject> first(List<JSONObject> list, int n) {
        return list.subList(0, Math.min(n, list.size()));
    }

    private static String image(JSONObject t) {
        return IMAGE + t.optString("detailPath") + ".png";
    }

    // ---- HTTP helpers ----

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendData(HttpExchange ex, JSONObject data) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("code", 0).put("message", "ok").put("data", data);
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange ex, int status, String message) {
        try {
            JSONObject body = new JSONObject().put("code", status).put("message", message);
            send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            // The client has gone or the answer was already started.
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
