/*
 * Stand-in for the category and favourites part of the app's back-end server: the category tree
 * (getCategoryRoot: the top categories; getGeneralList, id=<category id>: its sub-categories, then
 * its stations, with stream URLs) and each user's favourites sync (uploadFavorate, kind=radio|album,
 * data=<JSON array of {id, name, url, logo}>: replaces that user's list; getFavorate, kind: gives it
 * back). The user is the request's uname; favourites are kept in memory.
 * Data: "categories" in categories.json ({id, name, parent, logo, stations: [station ids]}); the
 * stations are those of content.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CategoryActions {

    static void install(RadioServer s) {
        s.register("getCategoryRoot", p -> RadioServer.ok(children(s, "")));
        s.register("getGeneralList", p -> {
            JSONObject cat = ContentActions.find(s, "categories", p.get("id"));
            if (cat == null) return RadioServer.error("100003");
            JSONArray res = children(s, cat.getString("id"));
            JSONArray ids = cat.optJSONArray("stations");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject st = ContentActions.find(s, "stations", ids.getString(i));
                if (st != null) res.put(new JSONObject(st.toString()).put("type", 2));
            }
            return RadioServer.ok(res);
        });

        Map<String, JSONArray> favourites = new ConcurrentHashMap<String, JSONArray>(); // "user/kind" -> list
        s.register("uploadFavorate", p -> {
            String user = p.get("uname");
            if (user == null || user.isEmpty() || p.get("data") == null) return RadioServer.error("100002");
            favourites.put(user + "/" + p.get("kind"), new JSONArray(p.get("data")));
            return RadioServer.ok(new JSONArray());
        });
        s.register("getFavorate", p -> {
            String user = p.get("uname");
            if (user == null || user.isEmpty()) return RadioServer.error("100002");
            JSONArray a = favourites.get(user + "/" + p.get("kind"));
            return RadioServer.ok(a == null ? new JSONArray() : a);
        });
    }

    /** The categories under parent ("" for the top), each with type 5 and the action of its list as url. */
    private static JSONArray children(RadioServer s, String parent) throws Exception {
        JSONArray cats = (JSONArray) s.data("categories");
        JSONArray res = new JSONArray();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            if (c.optString("parent").equals(parent)) {
                JSONObject o = new JSONObject(c.toString());
                o.remove("parent");
                o.remove("stations");
                res.put(o.put("type", 5).put("url", "getGeneralList"));
            }
        }
        return res;
    }
}
