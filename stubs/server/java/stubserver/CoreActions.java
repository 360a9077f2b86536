/*
 * Stand-in for the start-up part of the app's back-end server (what GetConf fetches): the
 * getConf configuration, the version report channelServ/updateV, getWeiboSendPics, and the files
 * the configuration points at that are built from the data (area list, hot words, station list
 * list.zip, audio pack). Data: "conf", "update", "areas", "hot_words", "audio_pack",
 * "weibo_send_pics" in core.json; the station list reads "stations".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CoreActions {

    /** Test hook: when set, the next getConf answers this error code (then it is cleared). */
    public static volatile String failNext;

    static void install(RadioServer s) throws Exception {
        AtomicInteger nextUser = new AtomicInteger(100001);
        SecureRandom random = new SecureRandom();
        JSONArray versionReports = new JSONArray(); // what channelServ/updateV was told
        s.data().put("version_reports", versionReports);

        // A new account for each device asking (GetConf.GetKey saves it in its key file); the
        // update fields only when the client's ver is older than update.ver.
        s.register("getConf", p -> {
            String fail = failNext;
            failNext = null;
            if (fail != null) return RadioServer.error(fail);
            JSONObject conf = (JSONObject) s.data("conf");
            JSONObject c = new JSONObject(conf.toString());
            c.put("userid", String.valueOf(nextUser.getAndIncrement()));
            c.put("passwd", Long.toHexString(random.nextLong()));
            JSONObject up = (JSONObject) s.data("update");
            boolean newer = RadioServer.toInt(p.get("ver"), 0) < up.getInt("ver");
            for (String k : new String[] {"fullapk", "force", "updatestr"}) {
                c.put(k, newer ? up.getString(k) : "");
            }
            return RadioServer.ok(new JSONArray().put(c));
        });
        s.register("channelServ/updateV", p -> {
            versionReports.put(new JSONObject(p));
            return RadioServer.ok(new JSONArray());
        });
        s.register("getWeiboSendPics", p -> {
            JSONArray pics = (JSONArray) s.data("weibo_send_pics");
            JSONArray res = new JSONArray();
            for (int i = 0; i < pics.length(); i++) {
                res.put(new JSONObject().put("pic_url", pics.getString(i)));
            }
            return RadioServer.ok(res);
        });

        // Area list and hot words (GetConf saves them as <sysid>_arealist.dat / _hotsearch.dat):
        // UTF-8 text, one entry a line.
        s.context("/files/arealist.dat", ex -> RadioServer.serve(ex,
                lines((JSONArray) s.data("areas")), "text/plain; charset=utf-8", ex.getRequestHeaders().getFirst("Range")));
        s.context("/files/hotsearch.dat", ex -> RadioServer.serve(ex,
                lines((JSONArray) s.data("hot_words")), "text/plain; charset=utf-8", ex.getRequestHeaders().getFirst("Range")));

        // Station list as GetRadio reads it: a zip whose first entry is GBK text, one station a
        // line "id|name|url|logo", every byte of the zip then XORed with 110.
        s.context("/files/list.zip", ex -> {
            JSONArray st = s.data("stations") instanceof JSONArray ? (JSONArray) s.data("stations") : new JSONArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < st.length(); i++) {
                JSONObject o = st.optJSONObject(i);
                sb.append(o.optString("id")).append('|').append(o.optString("name")).append('|')
                        .append(o.optString("url")).append('|').append(o.optString("logo")).append("\r\n");
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("list.dat"));
                z.write(sb.toString().getBytes(Charset.forName("GBK")));
                z.closeEntry();
            }
            byte[] b = bo.toByteArray();
            for (int i = 0; i < b.length; i++) b[i] ^= 110;
            RadioServer.serve(ex, b, "application/zip", ex.getRequestHeaders().getFirst("Range"));
        });

        // Audio pack as GetConf.HttpGetAudioPack reads it: records of 4-byte id, 4 bytes (unused
        // by the reader, 0 here), 4-byte length, the file's bytes; then the end mark id 999999.
        // Ints are big-endian (assumed for PlaybackEngine.GetIntFromBytes, like the big-endian
        // sizes DataFlvRecord writes).
        s.context("/files/audiopack", ex -> {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            JSONArray pack = (JSONArray) s.data("audio_pack");
            try {
                for (int i = 0; i < pack.length(); i++) {
                    JSONObject o = pack.getJSONObject(i);
                    byte[] f = Files.readAllBytes(new File(RadioServer.ROOT, "media/" + o.getString("file")).toPath());
                    out.writeInt(o.getInt("id"));
                    out.writeInt(0);
                    out.writeInt(f.length);
                    out.write(f);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            out.writeInt(999999);
            RadioServer.serve(ex, bo.toByteArray(), "application/octet-stream", ex.getRequestHeaders().getFirst("Range"));
        });
    }

    private static byte[] lines(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) sb.append(a.optString(i)).append('\n');
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
