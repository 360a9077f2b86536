/*
 * Stand-in for the app's own back-end server, which can't be had: a small HTTP server on a free
 * loopback port that answers /api/ServiceCenter.do?action=NAME&p=...&format=json from its own data
 * files (stubs/server/data/*.json, merged) and the actions each area installs, and serves the
 * list, pack, picture and media files under /files/ (with HTTP Range).
 * The p parameter is what CommUtils.GetEncryptPara makes: URL-safe Base64 (no padding) of the UTF-8
 * parameter string "k=v&k2=v2" with URL-encoded values; it is decoded here the same way.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RadioServer {

    /** One action of ServiceCenter.do: gets the request's parameters, returns the whole reply. */
    public interface Action {
        JSONObject handle(Map<String, String> params) throws Exception;
    }

    /** Folder of data, files and media, relative to the working dir (the Maven basedir). */
    static final File ROOT = new File("stubs/server");

    private final HttpServer http;
    private final JSONObject data = new JSONObject();
    private final Map<String, Action> actions = new ConcurrentHashMap<String, Action>();
    private final Map<String, String> lastRange = new ConcurrentHashMap<String, String>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });

    private RadioServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(pool); // streams and downloads run side by side
        loadData();
        context("/api/ServiceCenter.do", this::serviceCenter);
        context("/files/", this::files);
        CoreActions.install(this);
        ContentActions.install(this);
        PlaybackActions.install(this);
        AccountActions.install(this);
        CategoryActions.install(this);
        SearchActions.install(this);
        WeiboActions.install(this);
        FreeFlowActions.install(this);
        ContentListActions.install(this);
        PushActions.install(this);
        DetailsActions.install(this);
        AlbumActions.install(this);
        DownloadActions.install(this);
    }

    public static RadioServer start() {
        try {
            RadioServer s = new RadioServer();
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void loadData() throws Exception {
        File[] list = new File(ROOT, "data").listFiles((d, n) -> n.endsWith(".json"));
        if (list == null) throw new IOException("no data folder " + new File(ROOT, "data").getAbsolutePath());
        Arrays.sort(list);
        for (File f : list) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            JSONObject o = new JSONObject(text.replace("${base}", base()));
            for (Iterator<String> it = o.keys(); it.hasNext();) {
                String k = it.next();
                data.put(k, o.get(k));
            }
        }
    }

    public JSONObject data() {
        return data;
    }

    public Object data(String key) {
        return data.opt(key);
    }

    public void register(String action, Action a) {
        actions.put(action, a);
    }

    public void context(String path, HttpHandler h) {
        http.createContext(path, h);
    }

    public static JSONObject ok(JSONArray result) {
        return reply("100000", result);
    }

    /** A request parameter as a number, def when missing or not a number. */
    static int toInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static JSONObject error(String code) {
        return reply(code, new JSONArray());
    }

    private static JSONObject reply(String code, JSONArray result) {
        try {
            return new JSONObject().put("errcode", code).put("result", result);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's query (and form body) parameters, with p decoded and merged in. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        split(ex.getRequestURI().getRawQuery(), m);
        split(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), m);
        String p = m.get("p");
        if (p != null && !p.isEmpty()) {
            Map<String, String> q = new HashMap<String, String>();
            split(new String(Base64.getUrlDecoder().decode(p), StandardCharsets.UTF_8), q);
            q.putAll(m);
            m = q;
        }
        return m;
    }

    private static void split(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) into.put(URLDecoder.decode(kv, StandardCharsets.UTF_8), "");
            else into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Writes a whole reply (no body for HEAD). */
    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(body);
        }
    }

    private void serviceCenter(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            Action a = actions.get(String.valueOf(p.get("action")));
            JSONObject reply = a == null ? error("100001") : a.handle(p);
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    /** The Range header last sent for /files/name, or null if none was. */
    public String lastRange(String name) {
        return lastRange.get(name);
    }

    private void files(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(ROOT, "files/" + name);
        if (!f.isFile()) f = new File(ROOT, "media/" + name);
        if (name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) lastRange.put(name, range);
        serve(ex, Files.readAllBytes(f.toPath()), type(name), range);
    }

    /** Sends body whole, or the part a "bytes=a-b" / "bytes=a-" / "bytes=-n" Range asks for. */
    public static void serve(HttpExchange ex, byte[] body, String type, String range) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int n = body.length;
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, type, body);
            return;
        }
        String[] r = range.substring(6).trim().split("-", -1);
        long from, to;
        if (r[0].isEmpty()) {
            from = Math.max(0, n - Long.parseLong(r[1]));
            to = n - 1;
        } else {
            from = Long.parseLong(r[0]);
            to = r[1].isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(r[1]));
        }
        if (from >= n || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
        send(ex, 206, type, Arrays.copyOfRange(body, (int) from, (int) to + 1));
    }

    static String type(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".aac")) return "audio/aac";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}
