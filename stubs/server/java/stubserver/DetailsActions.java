/*
 * Stand-in for the details and comments part of the app's back-end server. Stations, programmes
 * and DJs come from content.json (through ContentActions' helpers); on-demand items ("aods", each
 * naming its "program"), "albums", "chapters" (each naming its "album"), seed "comments"
 * ("type:id" -> newest first), seed "praise" counts and "radio_weibo" from details.json.
 *  getAodDetails     aoi=<id>  -> [{aod, program, radio}]
 *  getChapterDetails cpi=<id>  -> [{chapter (its album inside)}]
 *  getProgramDetails pgi=<id>  -> [programme (radio, dj, play_time) + aod: its on-demand items]
 *  getDjDetails      dji=<id>  -> [DJ + dj_weibo + program: the programmes it hosts + aod: theirs]
 *  getComments  rid, rtp, mcd  -> the PAGE comments after the one whose id is mcd (-1 or unknown:
 *                                 from the newest), then {"mory_type":"more"} if more follow
 *  sendComment  rid, rtp, cmt, uname -> stores the comment (newest first), answers [comment]
 *  appraiseRadio ari=<id>, aro=<type>, arv=<1 praise, 0 ask>, uname -> [{my_praise, praise_count}]
 *  getRadioWeiboIds chi=<station id> -> [{ID, Name, RealName, Praise_count, OwnerID}]: the
 *                                 station's topic (Name sina_topic), signature (weibo_from) and DJs (dj)
 * Comments and praise are kept in memory; comment_count in the replies is the live count.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DetailsActions {

    static final int PAGE = 5;

    static void install(RadioServer s) throws Exception {
        Map<String, List<JSONObject>> comments = new ConcurrentHashMap<String, List<JSONObject>>();
        Map<String, Set<String>> praised = new ConcurrentHashMap<String, Set<String>>();
        AtomicInteger nextId = new AtomicInteger(1);
        JSONObject seed = (JSONObject) s.data("comments");
        for (Iterator<String> it = seed.keys(); it.hasNext();) {
            String k = it.next();
            List<JSONObject> list = comments(comments, k);
            JSONArray a = seed.getJSONArray(k);
            for (int i = 0; i < a.length(); i++) {
                list.add(a.getJSONObject(i));
                nextId.set(Math.max(nextId.get(), Integer.parseInt(a.getJSONObject(i).getString("id")) + 1));
            }
        }

        s.register("getAodDetails", p -> {
            JSONArray res = new JSONArray();
            JSONObject aod = ContentActions.find(s, "aods", p.get("aoi"));
            if (aod != null) {
                JSONObject prog = programOf(s, ContentActions.find(s, "programs", aod.getString("program")));
                res.put(new JSONObject().put("aod", counted(aod, comments, "aod"))
                        .put("program", prog).put("radio", prog.get("radio")));
            }
            return RadioServer.ok(res);
        });
        s.register("getChapterDetails", p -> {
            JSONArray res = new JSONArray();
            JSONObject ch = ContentActions.find(s, "chapters", p.get("cpi"));
            if (ch != null) {
                res.put(new JSONObject().put("chapter", counted(ch, comments, "chapter")
                        .put("album", ContentActions.find(s, "albums", ch.getString("album")))));
            }
            return RadioServer.ok(res);
        });
        s.register("getProgramDetails", p -> {
            JSONArray res = new JSONArray();
            JSONObject prog = ContentActions.find(s, "programs", p.get("pgi"));
            if (prog != null) {
                res.put(counted(programOf(s, prog), comments, "program").put("aod", aodsOf(s, prog.getString("id"))));
            }
            return RadioServer.ok(res);
        });
        s.register("getDjDetails", p -> {
            JSONArray res = new JSONArray();
            JSONObject dj = ContentActions.find(s, "djs", p.get("dji"));
            if (dj != null) {
                JSONArray progs = new JSONArray(), aods = new JSONArray();
                JSONArray all = (JSONArray) s.data("programs");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject prog = all.getJSONObject(i);
                    if (!has(prog.getJSONArray("dj"), dj.getString("id"))) continue;
                    progs.put(programOf(s, prog));
                    JSONArray a = aodsOf(s, prog.getString("id"));
                    for (int j = 0; j < a.length(); j++) aods.put(a.get(j));
                }
                res.put(counted(dj, comments, "dj").put("program", progs).put("aod", aods)
                        .put("dj_weibo", new JSONObject().put("uid", dj.getString("sina_weibo_id"))
                                .put("screen_name", dj.getString("name"))));
            }
            return RadioServer.ok(res);
        });

        s.register("getComments", p -> {
            List<JSONObject> list = comments(comments, p.get("rtp") + ":" + p.get("rid"));
            JSONArray res = new JSONArray();
            synchronized (list) {
                int from = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getString("id").equals(p.get("mcd"))) from = i + 1;
                }
                for (int i = from; i < list.size() && i < from + PAGE; i++) res.put(list.get(i));
                if (from + PAGE < list.size()) res.put(new JSONObject().put("mory_type", "more"));
            }
            return RadioServer.ok(res);
        });
        s.register("sendComment", p -> {
            String user = p.getOrDefault("uname", ""), text = p.getOrDefault("cmt", "").trim();
            if (user.isEmpty() || text.isEmpty()) return RadioServer.error("100002"); // login first / nothing to send
            JSONObject c = new JSONObject().put("id", String.valueOf(nextId.getAndIncrement()))
                    .put("nickname", user).put("photo", "").put("content", text)
                    .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            List<JSONObject> list = comments(comments, p.get("rtp") + ":" + p.get("rid"));
            synchronized (list) {
                list.add(0, c);
            }
            return RadioServer.ok(new JSONArray().put(c));
        });

        s.register("appraiseRadio", p -> {
            String key = p.get("aro") + ":" + p.get("ari"), user = p.getOrDefault("uname", "");
            Set<String> users = praised.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
            if ("1".equals(p.get("arv"))) {
                if (user.isEmpty()) return RadioServer.error("100002");
                users.add(user);
            }
            return RadioServer.ok(new JSONArray().put(new JSONObject()
                    .put("my_praise", users.contains(user) ? "1" : "0")
                    .put("praise_count", String.valueOf(praiseCount(s, praised, key)))));
        });
        s.register("getRadioWeiboIds", p -> {
            JSONArray res = new JSONArray();
            JSONObject st = ContentActions.find(s, "stations", p.get("chi"));
            JSONObject wb = ((JSONObject) s.data("radio_weibo")).optJSONObject(String.valueOf(p.get("chi")));
            if (st == null) return RadioServer.ok(res);
            if (wb != null) {
                for (String kind : new String[] {"sina_topic", "weibo_from"}) {
                    res.put(weiboId(wb.getString(kind), kind, st.getString("name"), "0", st.getString("id")));
                }
            }
            List<String> seen = new ArrayList<String>();
            JSONArray all = (JSONArray) s.data("programs");
            for (int i = 0; i < all.length(); i++) {
                JSONObject prog = all.getJSONObject(i);
                if (!prog.getString("radio").equals(st.getString("id"))) continue;
                JSONArray djs = prog.getJSONArray("dj");
                for (int j = 0; j < djs.length(); j++) {
                    if (seen.contains(djs.getString(j))) continue;
                    seen.add(djs.getString(j));
                    JSONObject dj = ContentActions.find(s, "djs", djs.getString(j));
                    res.put(weiboId(dj.getString("sina_weibo_id"), "dj", dj.getString("name"),
                            String.valueOf(praiseCount(s, praised, "dj:" + dj.getString("id"))), dj.getString("id")));
                }
            }
            return RadioServer.ok(res);
        });
    }

    private static List<JSONObject> comments(Map<String, List<JSONObject>> all, String key) {
        return all.computeIfAbsent(key, k -> new ArrayList<JSONObject>());
    }

    /** A copy of item with comment_count set to the live number of its comments. */
    private static JSONObject counted(JSONObject item, Map<String, List<JSONObject>> all, String type) throws Exception {
        return new JSONObject(item.toString()).put("comment_count",
                String.valueOf(comments(all, type + ":" + item.getString("id")).size()));
    }

    /** A programme as ContentActions gives it, at its first slot. */
    private static JSONObject programOf(RadioServer s, JSONObject prog) throws Exception {
        return ContentActions.program(s, prog, prog.getJSONArray("slots").getJSONObject(0));
    }

    private static JSONArray aodsOf(RadioServer s, String programId) throws Exception {
        JSONArray res = new JSONArray(), all = (JSONArray) s.data("aods");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("program").equals(programId)) res.put(all.getJSONObject(i));
        }
        return res;
    }

    private static boolean has(JSONArray a, String v) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(v)) return true;
        }
        return false;
    }

    private static int praiseCount(RadioServer s, Map<String, Set<String>> praised, String key) {
        Set<String> users = praised.get(key);
        return ((JSONObject) s.data("praise")).optInt(key) + (users == null ? 0 : users.size());
    }

    private static JSONObject weiboId(String id, String name, String realName, String praise, String owner) throws Exception {
        return new JSONObject().put("ID", id).put("Name", name).put("RealName", realName)
                .put("Praise_count", praise).put("OwnerID", owner);
    }
}
