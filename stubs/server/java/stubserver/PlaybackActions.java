/*
 * Stand-in for the playback part of the app's back-end server: the live stations' streams and the ad
 * service.
 * - /live/<station id>.<mp3|aac>: a live stream of a station in "stations" whose play_url names this path:
 *   media/tone.<ext> sent over and over (chunked, about as fast as it plays) until the client goes away,
 *   at most 10 minutes.
 * - getAdList: the ad slots ("ad_slots": ad_loc, ad_type 1 picture / 2 real-time); getRealAd (loc=<slot>):
 *   the real-time ad of that slot ("real_time_ads"); getAudioAd (rtp, rid): the audio ads played before a
 *   station ("audio_ads"); accessAd (rtp, aid, aot, rid, add): an ad report, kept in memory (reports()).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaybackActions {
    private static final long MAX_STREAM_MS = 10 * 60 * 1000;
    private static final long LOOP_MS = 2500; // the media files play about 3 s
    private static final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

    static void install(RadioServer s) {
        s.context("/live/", ex -> live(s, ex));
        s.register("getAdList", p -> RadioServer.ok((JSONArray) s.data("ad_slots")));
        s.register("getRealAd", p -> {
            JSONArray all = (JSONArray) s.data("real_time_ads");
            JSONArray res = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("ad_loc").equals(p.get("loc"))) res.put(all.get(i));
            }
            return RadioServer.ok(res);
        });
        s.register("getAudioAd", p -> RadioServer.ok((JSONArray) s.data("audio_ads")));
        s.register("accessAd", p -> {
            reports.add(p);
            return RadioServer.ok(new JSONArray());
        });
    }

    /** The ad reports received so far (each with rtp, aid, aot, rid, add). */
    public static List<Map<String, String>> reports() {
        return reports;
    }

    private static void live(RadioServer s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String ext = path.substring(path.lastIndexOf('.') + 1);
        File media = new File(RadioServer.ROOT, "media/tone." + ext);
        if (!isStation(s, path) || !media.isFile()) {
            RadioServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(media.toPath());
        ex.getResponseHeaders().set("Content-Type", RadioServer.type(media.getName()));
        ex.sendResponseHeaders(200, 0); // chunked, no end
        long end = System.currentTimeMillis() + MAX_STREAM_MS;
        try (OutputStream os = ex.getResponseBody()) {
            while (System.currentTimeMillis() < end) {
                os.write(body);
                os.flush();
                Thread.sleep(LOOP_MS);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away or the server stops
        }
    }

    private static boolean isStation(RadioServer s, String path) {
        JSONArray st = (JSONArray) s.data("stations");
        for (int i = 0; i < st.length(); i++) {
            JSONObject o = st.optJSONObject(i);
            if (o.optString("play_url").endsWith(path)) return true;
        }
        return false;
    }
}
