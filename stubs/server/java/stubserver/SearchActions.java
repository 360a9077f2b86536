/*
 * Stand-in for the search part of the app's back-end server: getSearchResult
 * (searchtype=radio|program|dj|album, kwd, offset, limit) finds the items of that kind whose name
 * or intro holds the keyword (case ignored) and answers the page [offset, offset+limit), each item
 * with its GeneralBaseData type. Data: "stations", "programs", "djs" (content.json) and the
 * albums under "albums" and "search_albums" (search.json).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchActions {

    static void install(RadioServer s) {
        s.register("getSearchResult", p -> {
            String kind = String.valueOf(p.get("searchtype"));
            String kwd = String.valueOf(p.get("kwd")).trim().toLowerCase(Locale.ROOT);
            int type;
            String[] keys;
            switch (kind) {
            case "radio": type = 2; keys = new String[] {"stations"}; break;
            case "program": type = 3; keys = new String[] {"programs"}; break;
            case "dj": type = 4; keys = new String[] {"djs"}; break;
            case "album": type = 6; keys = new String[] {"albums", "search_albums"}; break;
            default: return RadioServer.error("100002");
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (String key : keys) {
                JSONArray a = s.data(key) instanceof JSONArray ? (JSONArray) s.data(key) : new JSONArray();
                for (int i = 0; i < a.length() && !kwd.isEmpty(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    if ((o.optString("name") + "\n" + o.optString("intro")).toLowerCase(Locale.ROOT).contains(kwd)) {
                        found.add(o);
                    }
                }
            }
            int offset = Math.max(0, RadioServer.toInt(p.get("offset"), 0));
            int end = Math.min(found.size(), offset + Math.max(0, RadioServer.toInt(p.get("limit"), 10)));
            JSONArray res = new JSONArray();
            for (int i = offset; i < end; i++) {
                JSONObject o = found.get(i);
                if (type == 3) o = ContentActions.program(s, o, o.getJSONArray("slots").getJSONObject(0));
                res.put(new JSONObject(o.toString()).put("type", type));
            }
            return RadioServer.ok(res);
        });
    }
}
