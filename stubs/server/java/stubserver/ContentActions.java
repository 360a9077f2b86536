/*
 * Stand-in for the content part of the app's back-end server: a station's details with today's
 * programme schedule (getRadioDetails, chi=<station id>), a station's schedule for one day
 * (getRadioProgramSchedule, chi=<station id>&week=<0 Sunday .. 6, below 0 today>), the recommend
 * page list (getRecommendPageList) and one recommend page (getRecommendPage, index=<n>).
 * Data: "stations", "djs", "programs" (with "slots": weeks and times) and "recommend_pages" in
 * content.json. Actions inside recommend pages name their item by type and id; the reply carries
 * the item looked up in the data.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ContentActions {

    static void install(RadioServer s) {
        s.register("getRadioDetails", p -> {
            JSONObject st = find(s, "stations", p.get("chi"));
            JSONArray res = new JSONArray();
            if (st != null) {
                res.put(new JSONObject().put("radio", st).put("program", schedule(s, st.getString("id"), -1)));
            }
            return RadioServer.ok(res);
        });
        s.register("getRadioProgramSchedule", p -> RadioServer.ok(schedule(s, p.get("chi"), RadioServer.toInt(p.get("week"), -1))));
        s.register("getRecommendPageList", p -> {
            JSONArray pages = (JSONArray) s.data("recommend_pages");
            JSONArray res = new JSONArray();
            for (int i = 0; i < pages.length(); i++) {
                JSONObject pg = pages.getJSONObject(i);
                res.put(new JSONObject().put("ui_style", pg.getString("ui_style"))
                        .put("title", pg.getJSONObject("title")).put("data_url", pg.optString("data_url")));
            }
            return RadioServer.ok(res);
        });
        s.register("getRecommendPage", p -> {
            JSONArray pages = (JSONArray) s.data("recommend_pages");
            int i = RadioServer.toInt(p.get("index"), -1);
            JSONArray res = new JSONArray();
            if (i >= 0 && i < pages.length()) {
                JSONObject pg = new JSONObject(pages.getJSONObject(i).toString()); // title, slide, content
                resolveActions(s, pg);
                res.put(pg);
            }
            return RadioServer.ok(res);
        });
    }

    /** The object with this id in the data array under key, or null. */
    static JSONObject find(RadioServer s, String key, String id) {
        JSONArray a = (JSONArray) s.data(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o.optString("id").equals(id)) return o;
        }
        return null;
    }

    /**
     * A programme as ProgramData.parse reads it: its fields, "radio" (the station), "dj" (the DJs),
     * "play_time" (one {week, start_time, end_time} per day of each slot) and the given slot's
     * start_time / end_time.
     */
    static JSONObject program(RadioServer s, JSONObject prog, JSONObject slot) throws Exception {
        JSONObject o = new JSONObject(prog.toString());
        o.remove("slots");
        o.put("radio", find(s, "stations", prog.getString("radio")));
        JSONArray djs = new JSONArray();
        JSONArray ids = prog.getJSONArray("dj");
        for (int i = 0; i < ids.length(); i++) {
            djs.put(find(s, "djs", ids.getString(i)));
        }
        o.put("dj", djs);
        JSONArray playTime = new JSONArray();
        JSONArray slots = prog.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            JSONObject sl = slots.getJSONObject(i);
            JSONArray weeks = sl.getJSONArray("weeks");
            for (int w = 0; w < weeks.length(); w++) {
                playTime.put(new JSONObject().put("week", weeks.getInt(w))
                        .put("start_time", sl.getString("start_time")).put("end_time", sl.getString("end_time")));
            }
        }
        o.put("play_time", playTime);
        o.put("start_time", slot.getString("start_time")).put("end_time", slot.getString("end_time"));
        return o;
    }

    /** A station's programmes on one day (0 Sunday; below 0 today), one entry per slot, by start time. */
    static JSONArray schedule(RadioServer s, String radioId, int week) throws Exception {
        if (week < 0) week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray progs = (JSONArray) s.data("programs");
        for (int i = 0; i < progs.length(); i++) {
            JSONObject prog = progs.getJSONObject(i);
            if (!prog.getString("radio").equals(radioId)) continue;
            JSONArray slots = prog.getJSONArray("slots");
            for (int j = 0; j < slots.length(); j++) {
                JSONObject sl = slots.getJSONObject(j);
                JSONArray weeks = sl.getJSONArray("weeks");
                for (int w = 0; w < weeks.length(); w++) {
                    if (weeks.getInt(w) == week) list.add(program(s, prog, sl));
                }
            }
        }
        list.sort((a, b) -> a.optString("start_time").compareTo(b.optString("start_time")));
        return new JSONArray(list);
    }

    /** Replaces the data of each action ({"type", "id"}) in the page by the item it names. */
    static void resolveActions(RadioServer s, Object node) throws Exception {
        if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) resolveActions(s, a.get(i));
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            JSONObject d = o.optJSONObject("data");
            if (o.has("run") && d != null && d.has("id")) {
                JSONObject item = lookup(s, d.optInt("type"), d.getString("id"));
                if (item != null) o.put("data", item);
                return;
            }
            for (Iterator<String> it = o.keys(); it.hasNext();) resolveActions(s, o.get(it.next()));
        }
    }

    /** The item of a GeneralBaseData type (2 station, 3 programme, 4 DJ) with its type set. */
    private static JSONObject lookup(RadioServer s, int type, String id) throws Exception {
        JSONObject o = null;
        if (type == 2) {
            o = find(s, "stations", id);
        } else if (type == 3) {
            JSONObject prog = find(s, "programs", id);
            if (prog != null) o = program(s, prog, prog.getJSONArray("slots").getJSONObject(0));
        } else if (type == 4) {
            o = find(s, "djs", id);
        }
        return o == null ? null : new JSONObject(o.toString()).put("type", type);
    }
}
