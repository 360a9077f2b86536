/*
 * Stand-in for the list part of the app's back-end server: the star-DJ list (getStarDjList: one
 * content block per DJ of content.json's "djs" whose rank is "star", opening the DJ's details) and
 * the topic list (getSpecialList: "specials" of lists.json, whether the topics entry shows and the
 * topics, whose actions name their item by type and id like the recommend pages').
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentListActions {

    static void install(RadioServer s) {
        s.register("getStarDjList", p -> {
            JSONArray djs = (JSONArray) s.data("djs");
            JSONArray res = new JSONArray();
            for (int i = 0; i < djs.length(); i++) {
                JSONObject dj = djs.getJSONObject(i);
                if (!"star".equals(dj.optString("rank"))) continue;
                JSONObject action = new JSONObject().put("run", "details")
                        .put("data", new JSONObject(dj.toString()).put("type", 4));
                res.put(new JSONObject().put("name", dj.getString("name")).put("sex", dj.optString("sex"))
                        .put("title", new JSONObject().put("text", dj.optString("intro")))
                        .put("background", new JSONObject().put("pic_url", dj.optString("logo"))
                                .put("action", new JSONArray().put(action))));
            }
            return RadioServer.ok(res);
        });
        s.register("getSpecialList", p -> {
            JSONObject specials = new JSONObject(s.data("specials").toString());
            ContentActions.resolveActions(s, specials);
            return RadioServer.ok(new JSONArray().put(specials));
        });
    }
}
