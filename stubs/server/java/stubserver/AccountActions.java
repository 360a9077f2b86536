/*
 * Stand-in for the account part of the app's back-end server. Plain-text pages (body one word):
 * /userRegister.jsp (uname, pwd, eml: Success | DupUserName | Parameter_Error), the register
 * address getConf hands out; /userLogin.jsp (uname, pwd: Success | Fail | Parameter_Error).
 * Actions for the user named by the common parameter uname: getUserInfo, upUserInfo (unk nickname,
 * usx sex, ubd birthday, uir interest, uit industry, uop occupation), upUserPassword (opw, npw),
 * upUserPhoto (phd a preset avatar id, or phc Base64 picture with extension phe, kept and served
 * back under /userphoto/), getDefaultUserPhotos ("user_photos" in account.json).
 * Users live in memory; an unknown user or a wrong old password answers errcode 100002.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountActions {

    static void install(RadioServer s) {
        Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
        Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();

        s.context("/userRegister.jsp", ex -> {
            Map<String, String> p = RadioServer.params(ex);
            String name = p.getOrDefault("uname", ""), pwd = p.getOrDefault("pwd", ""), eml = p.getOrDefault("eml", "");
            String r = "Success";
            if (name.isEmpty() || pwd.isEmpty() || eml.isEmpty()) r = "Parameter_Error";
            else if (users.putIfAbsent(name, user(name, pwd, eml)) != null) r = "DupUserName";
            RadioServer.send(ex, 200, "text/plain; charset=utf-8", r.getBytes(StandardCharsets.UTF_8));
        });
        s.context("/userLogin.jsp", ex -> {
            Map<String, String> p = RadioServer.params(ex);
            String name = p.getOrDefault("uname", ""), pwd = p.getOrDefault("pwd", "");
            JSONObject u = users.get(name);
            String r = name.isEmpty() || pwd.isEmpty() ? "Parameter_Error"
                    : u != null && u.optString("pwd").equals(pwd) ? "Success" : "Fail";
            RadioServer.send(ex, 200, "text/plain; charset=utf-8", r.getBytes(StandardCharsets.UTF_8));
        });
        s.context("/userphoto/", ex -> {
            String file = ex.getRequestURI().getPath().substring("/userphoto/".length());
            byte[] b = photos.get(file);
            if (b == null) RadioServer.send(ex, 404, "text/plain", new byte[0]);
            else RadioServer.serve(ex, b, RadioServer.type(file), ex.getRequestHeaders().getFirst("Range"));
        });

        s.register("getUserInfo", p -> {
            JSONObject u = users.get(p.getOrDefault("uname", ""));
            if (u == null) return RadioServer.error("100002");
            JSONObject info = new JSONObject(u.toString());
            info.remove("pwd");
            return RadioServer.ok(new JSONArray().put(info));
        });
        s.register("upUserInfo", p -> {
            JSONObject u = users.get(p.getOrDefault("uname", ""));
            if (u == null) return RadioServer.error("100002");
            String[][] fields = {{"unk", "nickname"}, {"usx", "sex"}, {"ubd", "birthday"}, {"uir", "interest"},
                    {"uit", "industry"}, {"uop", "occupation"}};
            for (String[] f : fields) {
                if (p.containsKey(f[0])) u.put(f[1], p.get(f[0]));
            }
            return RadioServer.ok(new JSONArray());
        });
        s.register("upUserPassword", p -> {
            JSONObject u = users.get(p.getOrDefault("uname", ""));
            String npw = p.getOrDefault("npw", "");
            if (u == null || npw.isEmpty() || !u.optString("pwd").equals(p.get("opw"))) return RadioServer.error("100002");
            u.put("pwd", npw);
            return RadioServer.ok(new JSONArray());
        });
        s.register("getDefaultUserPhotos", p -> RadioServer.ok((JSONArray) s.data("user_photos")));
        s.register("upUserPhoto", p -> {
            String name = p.getOrDefault("uname", "");
            JSONObject u = users.get(name);
            if (u == null) return RadioServer.error("100002");
            String id = p.getOrDefault("phd", ""), phc = p.getOrDefault("phc", "");
            if (!id.isEmpty()) {
                JSONObject preset = ContentActions.find(s, "user_photos", id);
                if (preset == null) return RadioServer.error("100002");
                u.put("photo", preset.getString("url"));
            } else if (!phc.isEmpty()) {
                String file = name.hashCode() + "_" + System.nanoTime() + "." + p.getOrDefault("phe", "jpg");
                photos.put(file, Base64.getDecoder().decode(phc));
                u.put("photo", s.base() + "/userphoto/" + file);
            } else {
                return RadioServer.error("100002");
            }
            return RadioServer.ok(new JSONArray());
        });
        // third-party login and binding, on these users
        ThirdPartyActions.install(s, users);
    }

    private static JSONObject user(String name, String pwd, String email) {
        try {
            return new JSONObject().put("register_name", name).put("pwd", pwd).put("email", email)
                    .put("rank", "1").put("available_points", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
