/*
 * Stand-in for a slow network in front of the app's media files, so that a download can be paused
 * half-way: /slow/<name> answers as /files/<name> does (it fetches it from there with the same Range
 * header, so RadioServer.lastRange sees the request) but sends the body in 1 KB pieces 100 ms apart.
 * Data: downloads.json's "slow_aods", on-demand items whose download address is such a slow one,
 * are added to "aods".
 * /cut/<name> is a server that knows no Range: it always answers 200 with the whole length, and a fetch
 * from byte 0 breaks off half-way (the connection closes). /busy/<name> breaks off the same way, but
 * answers the first fetch that goes on from a later byte with a 503 error page and the others with Range.
 */
package stubserver;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadActions {

    static void install(RadioServer s) throws Exception {
        JSONArray aods = (JSONArray) s.data("aods"), slow = (JSONArray) s.data("slow_aods");
        for (int i = 0; i < slow.length(); i++) {
            aods.put(slow.get(i));
        }
        s.context("/slow/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/slow/".length());
            HttpURLConnection c = (HttpURLConnection) new URL(s.base() + "/files/" + name).openConnection();
            if (ex.getRequestHeaders().getFirst("Range") != null) {
                c.setRequestProperty("Range", ex.getRequestHeaders().getFirst("Range"));
            }
            int code = c.getResponseCode();
            byte[] body = code < 300 ? c.getInputStream().readAllBytes() : new byte[0];
            for (String h : new String[] {"Content-Type", "Content-Range", "Accept-Ranges"}) {
                if (c.getHeaderField(h) != null) {
                    ex.getResponseHeaders().set(h, c.getHeaderField(h));
                }
            }
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                for (int i = 0; i < body.length; i += 1024) {
                    os.write(body, i, Math.min(1024, body.length - i));
                    os.flush();
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // the app stopped the download: the connection is gone
            }
        });
        Set<String> busy = ConcurrentHashMap.newKeySet();
        for (String kind : new String[] {"/cut/", "/busy/"}) {
            s.context(kind, ex -> {
                String name = ex.getRequestURI().getPath().substring(kind.length());
                byte[] body = Files.readAllBytes(new File(RadioServer.ROOT, "media/" + name).toPath());
                String range = ex.getRequestHeaders().getFirst("Range");
                boolean first = "bytes=0-".equals(range);
                if (!first && kind.equals("/busy/")) {
                    if (busy.add(name)) {
                        RadioServer.send(ex, 503, "text/html; charset=utf-8", "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
                    } else {
                        RadioServer.serve(ex, body, RadioServer.type(name), range);
                    }
                    return;
                }
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body, 0, first ? body.length / 2 : body.length);
                os.flush();
                os.close(); // short of its length this throws, and the server closes the connection
            });
        }
    }
}
