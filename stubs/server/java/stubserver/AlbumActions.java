/*
 * Stand-in for the album part of the app's back-end server (the album screen):
 *  getAlbumDetails ali=<album id> -> [{album, chapters: the album's chapters in data order}],
 *                                    [] for an unknown album
 * Data: "albums" and "chapters" (each naming its "album") in details.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumActions {

    static void install(RadioServer s) {
        s.register("getAlbumDetails", p -> {
            JSONArray res = new JSONArray();
            JSONObject album = ContentActions.find(s, "albums", p.get("ali"));
            if (album != null) {
                JSONArray all = (JSONArray) s.data("chapters"), chapters = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("album").equals(album.getString("id"))) {
                        chapters.put(new JSONObject(all.getJSONObject(i).toString()).put("album", album));
                    }
                }
                res.put(new JSONObject().put("album", album).put("chapters", chapters));
            }
            return RadioServer.ok(res);
        });
    }
}
