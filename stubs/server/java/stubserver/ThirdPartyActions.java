/*
 * Stand-in for the third-party (Sina Weibo, QQ) part of the app's back-end server. It works on the
 * users of the account stand-in (AccountActions hands its store over). A token is checked with the
 * Weibo / QQ stand-in that gave it (WeiboActions: 2/account/get_uid.json, user/get_simple_userinfo);
 * a wrong token or an unknown user answers errcode 100002.
 *   userLoginByThirdParty tpf=sina_weibo|qq, ats=<token>, uid=<weibo uid | qq openid>: the user
 *       bound to that account, made on its first login (first_login "true"), as [UserInfoData] with
 *       resister_password, friend_ids (accounts to follow), sina_weibo_token/_id (its Sina binding),
 *       first_weibo_text/_pic and first_qqzone (what a first login posts).
 *   upUserWeiboAccessToken wpf=sina|qq, ats, eid, uid, uname: binds that account to user uname;
 *       replies [{sina_friend_ids, first_weibo_text, first_weibo_pic, first_qqzone}], the posts only
 *       on the first binding of that platform.
 * Data: "third_party" in weibo.json (accounts to follow, the first posts).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

public class ThirdPartyActions {

    static void install(RadioServer s, Map<String, JSONObject> users) {
        JSONObject tp = (JSONObject) s.data("third_party");
        SecureRandom random = new SecureRandom();
        s.register("userLoginByThirdParty", p -> {
            boolean qq = "qq".equals(p.get("tpf"));
            String uid = p.getOrDefault("uid", ""), ats = p.getOrDefault("ats", "");
            if (!verify(s, qq, ats, uid)) return RadioServer.error("100002");
            String key = qq ? "qq_openid" : "sina_weibo_id";
            JSONObject u = null;
            synchronized (users) {
                for (JSONObject x : users.values()) {
                    if (uid.equals(x.optString(key))) u = x;
                }
                if (u == null) {
                    String name = (qq ? "qq_" : "sina_") + uid;
                    u = new JSONObject().put("register_name", name).put("pwd", Long.toHexString(random.nextLong()))
                            .put("rank", "1").put("available_points", "0").put(key, uid).put("first_login", "true");
                    users.put(name, u);
                }
            }
            if (!qq) u.put("sina_weibo_token", ats);
            JSONObject info = new JSONObject(u.toString());
            u.put("first_login", "false");
            info.put("resister_password", info.remove("pwd"))
                    .put("friend_ids", tp.getString(qq ? "qq_friend_ids" : "sina_friend_ids"))
                    .put("first_weibo_text", tp.getString("first_weibo_text"))
                    .put("first_weibo_pic", tp.getString("first_weibo_pic"))
                    .put("first_qqzone", tp.getJSONObject("first_qqzone"));
            return RadioServer.ok(new JSONArray().put(info));
        });
        s.register("upUserWeiboAccessToken", p -> {
            boolean qq = "qq".equals(p.get("wpf"));
            String uid = p.getOrDefault("uid", ""), ats = p.getOrDefault("ats", "");
            JSONObject u = users.get(p.getOrDefault("uname", ""));
            if (u == null || !verify(s, qq, ats, uid)) return RadioServer.error("100002");
            String key = qq ? "qq_openid" : "sina_weibo_id";
            boolean first = !u.has(key);
            u.put(key, uid);
            if (!qq) u.put("sina_weibo_token", ats);
            JSONObject r = new JSONObject().put("sina_friend_ids", tp.getString(qq ? "qq_friend_ids" : "sina_friend_ids"));
            if (first && qq) r.put("first_qqzone", tp.getJSONObject("first_qqzone"));
            if (first && !qq) r.put("first_weibo_text", tp.getString("first_weibo_text"))
                    .put("first_weibo_pic", tp.getString("first_weibo_pic"));
            return RadioServer.ok(new JSONArray().put(r));
        });
    }

    /** Whether the Weibo / QQ stand-in gave token ats to account uid. */
    private static boolean verify(RadioServer s, boolean qq, String ats, String uid) {
        try {
            String q = "access_token=" + URLEncoder.encode(ats, StandardCharsets.UTF_8);
            String path = qq ? "/qq/user/get_simple_userinfo?" + q + "&openid=" + URLEncoder.encode(uid, StandardCharsets.UTF_8)
                    : "/weibo/2/account/get_uid.json?" + q;
            HttpURLConnection c = (HttpURLConnection) new URL(s.base() + path).openConnection();
            if (c.getResponseCode() != 200) return false;
            JSONObject o = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            return qq ? o.optInt("ret", -1) == 0 : uid.equals(o.optString("uid"));
        } catch (Exception e) {
            return false;
        }
    }
}
