/*
 * Stand-in for the Sina Weibo API and the QQ Open API, which the SDK stand-ins in stubs/java
 * (com.weibo.net, com.tencent.tauth) call at the server setting. What is posted is kept in memory.
 * Weibo, under /weibo/ (a token as "Authorization: OAuth2 <token>" or access_token=, except for
 * authorize; an error is HTTP 4xx with {"error", "error_code", "request"}):
 *   oauth2/authorize                  signs in weibo.account: {access_token, expires_in, remind_in, uid}
 *   2/account/get_uid.json            the uid the token belongs to: {uid}
 *   2/users/show.json                 uid= or screen_name=: the user, with its counts
 *   2/friendships/create.json         uid= or screen_name=: follows that user, replies the user
 *   2/statuses/update.json            status=: posts a status, replies it
 *   2/statuses/upload_url_text.json   status=, url= (picture): the same, with the picture
 *   2/statuses/user_timeline.json     uid= or screen_name= (else the caller), count=, page=:
 *                                     {statuses (newest first), total_number}
 * QQ, under /qq/ (access_token= and openid=, else {"ret":100016}):
 *   oauth2.0/authorize                signs in qq.account: {ret 0, openid, access_token, expires_in}
 *   oauth2.0/m_authorize              the mobile sign-in page: signs in the same way, redirects to
 *                                     redirect_uri#access_token=..&expires_in=..&openid=..
 *   user/get_user_info, user/get_simple_userinfo   {ret 0, nickname, gender, figureurl_qq_1/2}
 *   share/add_share, t/add_t, relation/add_idol   keeps the post (or follow) in data "qq_posts":
 *                                     {ret 0, data {id}}
 * Data: "weibo" {account, users, statuses (with the poster's "uid")} and "qq" {account} in weibo.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class WeiboActions {

    /** A refused call: HTTP status, the service's error code and text. */
    static class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String error) {
            super(error);
            this.status = status;
            this.code = code;
        }
    }

    private final JSONObject weibo;
    private final JSONObject qq;
    private final JSONArray statuses;
    private final JSONArray qqPosts = new JSONArray();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>(); // weibo token -> uid
    private final Map<String, String> qqTokens = new ConcurrentHashMap<String, String>(); // qq token -> openid
    private final Map<String, Set<String>> follows = new ConcurrentHashMap<String, Set<String>>();
    private final AtomicLong nextId = new AtomicLong();
    private final SecureRandom random = new SecureRandom();

    private WeiboActions(RadioServer s) throws Exception {
        weibo = (JSONObject) s.data("weibo");
        qq = (JSONObject) s.data("qq");
        statuses = weibo.getJSONArray("statuses");
        for (int i = 0; i < statuses.length(); i++) {
            nextId.set(Math.max(nextId.get(), statuses.getJSONObject(i).getLong("id")));
        }
        s.data().put("qq_posts", qqPosts);
    }

    static void install(RadioServer s) throws Exception {
        WeiboActions w = new WeiboActions(s);
        s.context("/weibo/", ex -> {
            String path = ex.getRequestURI().getPath().substring("/weibo/".length());
            try {
                reply(ex, 200, w.weiboCall(path, RadioServer.params(ex), ex.getRequestHeaders().getFirst("Authorization")));
            } catch (ApiError e) {
                reply(ex, e.status, new JSONObject(Map.of("error", e.getMessage(), "error_code", e.code, "request", "/" + path)));
            } catch (Exception e) {
                e.printStackTrace();
                RadioServer.send(ex, 500, "text/plain", new byte[0]);
            }
        });
        s.context("/qq/", ex -> {
            try {
                String path = ex.getRequestURI().getPath().substring("/qq/".length());
                Map<String, String> p = RadioServer.params(ex);
                JSONObject r = w.qqCall(path.equals("oauth2.0/m_authorize") ? "oauth2.0/authorize" : path, p);
                if (path.equals("oauth2.0/m_authorize")) {
                    ex.getResponseHeaders().set("Location", p.get("redirect_uri") + "#access_token=" + r.getString("access_token")
                            + "&expires_in=" + r.get("expires_in") + "&openid=" + r.getString("openid"));
                    RadioServer.send(ex, 302, "text/plain", new byte[0]);
                } else if (r == null) RadioServer.send(ex, 404, "text/plain", new byte[0]);
                else reply(ex, 200, r);
            } catch (Exception e) {
                e.printStackTrace();
                RadioServer.send(ex, 500, "text/plain", new byte[0]);
            }
        });
    }

    private static void reply(HttpExchange ex, int status, JSONObject body) throws IOException {
        RadioServer.send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private synchronized JSONObject weiboCall(String path, Map<String, String> p, String auth) throws Exception {
        // Signs in weibo.account at once and answers the token as JSON, with no sign-in page, no
        // client_id or redirect_uri check and no code to exchange, unlike Weibo, where authorize
        // takes the user through a sign-in page and hands back the result by redirect.
        if (path.equals("oauth2/authorize")) {
            String uid = weibo.getString("account");
            String token = newToken();
            tokens.put(token, uid);
            // The expires_in value is only reported: a token stays in tokens until the server
            // stops and is never refused for age, unlike Weibo, which refuses expired tokens.
            return new JSONObject().put("access_token", token).put("expires_in", "157679999")
                    .put("remind_in", "157679999").put("uid", uid);
        }
        String token = auth != null && auth.startsWith("OAuth2 ") ? auth.substring(7) : p.get("access_token");
        String me = token == null ? null : tokens.get(token);
        if (me == null) throw new ApiError(401, 21332, "invalid_access_token");
        switch (path) {
        case "2/account/get_uid.json":
            return new JSONObject().put("uid", me);
        case "2/users/show.json":
            return user(find(p));
        case "2/friendships/create.json": {
            JSONObject u = find(p);
            if (!following(me).add(u.getString("idstr"))) throw new ApiError(403, 20506, "Already followed");
            return user(u);
        }
        case "2/statuses/update.json":
        case "2/statuses/upload_url_text.json": {
            String text = p.get("status");
            // Only a missing or empty status is refused here, unlike Weibo, which also refuses
            // over-long text and a repeat of the same text.
            if (text == null || text.isEmpty()) throw new ApiError(400, 10016, "Miss required parameter (status)");
            long id = nextId.incrementAndGet();
            JSONObject st = new JSONObject().put("id", id).put("idstr", String.valueOf(id)).put("uid", me)
                    .put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()))
                    .put("text", text).put("favorited", false).put("reposts_count", 0).put("comments_count", 0);
            // The picture URL is stored as given and never fetched, unlike Weibo, which loads the
            // picture and answers URLs of its own copies.
            String pic = p.get("url");
            if (pic != null && !pic.isEmpty()) {
                st.put("original_pic", pic).put("bmiddle_pic", pic).put("thumbnail_pic", pic);
            }
            statuses.put(st);
            return withUser(st);
        }
        case "2/statuses/user_timeline.json": {
            String uid = p.containsKey("uid") || p.containsKey("screen_name") ? find(p).getString("idstr") : me;
            // Count is used as given with no upper bound, and a count or page that is not a number
            // throws (HTTP 500), unlike Weibo, which caps count and answers a bad parameter with
            // an API error.
            int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 20;
            int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
            List<JSONObject> his = new ArrayList<JSONObject>();
            for (int i = statuses.length() - 1; i >= 0; i--) {
                if (uid.equals(statuses.getJSONObject(i).getString("uid"))) his.add(statuses.getJSONObject(i));
            }
            JSONArray res = new JSONArray();
            for (int i = (page - 1) * count; i >= 0 && i < Math.min(page * count, his.size()); i++) {
                res.put(withUser(his.get(i)));
            }
            return new JSONObject().put("statuses", res).put("total_number", his.size());
        }
        default:
            throw new ApiError(404, 10020, "Request api not found");
        }
    }

    private Set<String> following(String uid) {
        return follows.computeIfAbsent(uid, k -> new HashSet<String>());
    }

    /** The user named by uid= or screen_name=. */
    private JSONObject find(Map<String, String> p) throws Exception {
        String uid = p.get("uid");
        String name = p.get("screen_name");
        if (uid == null && name == null) throw new ApiError(400, 10016, "Miss required parameter (uid)");
        JSONArray users = weibo.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("idstr").equals(uid) || u.getString("screen_name").equals(name)) return u;
        }
        throw new ApiError(400, 20003, "User does not exists!");
    }

    /** A copy of the user with its counts. */
    private JSONObject user(JSONObject u) throws Exception {
        String id = u.getString("idstr");
        int mine = 0;
        int followers = 0;
        for (int i = 0; i < statuses.length(); i++) {
            if (id.equals(statuses.getJSONObject(i).getString("uid"))) mine++;
        }
        for (Set<String> f : follows.values()) {
            if (f.contains(id)) followers++;
        }
        return new JSONObject(u.toString()).put("statuses_count", mine).put("followers_count", followers)
                .put("friends_count", following(id).size());
    }

    private JSONObject withUser(JSONObject st) throws Exception {
        Map<String, String> p = Map.of("uid", st.getString("uid"));
        return new JSONObject(st.toString()).put("user", user(find(p)));
    }

    private synchronized JSONObject qqCall(String path, Map<String, String> p) throws Exception {
        JSONObject account = qq.getJSONObject("account");
        String openid = account.getString("openid");
        // Signs in the QQ account at once with no sign-in page and no app id check, unlike the QQ
        // Open API, where authorize shows a sign-in page and returns by redirect.
        if (path.equals("oauth2.0/authorize")) {
            String token = newToken();
            qqTokens.put(token, openid);
            return new JSONObject().put("ret", 0).put("msg", "").put("openid", openid).put("access_token", token)
                    .put("expires_in", 7776000);
        }
        String token = p.get("access_token");
        // Only the token and openid are checked here, unlike the QQ Open API, which also requires
        // oauth_consumer_key, the app id.
        if (token == null || !openid.equals(qqTokens.get(token)) || !openid.equals(p.get("openid"))) {
            return new JSONObject().put("ret", 100016).put("msg", "access token check failed");
        }
        switch (path) {
        case "user/get_user_info":
        case "user/get_simple_userinfo": {
            JSONObject r = new JSONObject(account.toString()).put("ret", 0).put("msg", "");
            r.remove("openid");
            return r;
        }
        case "share/add_share":
        case "t/add_t":
        // Any parameters are stored as they come, with no check for the fields each call needs,
        // unlike QQ, which refuses a share without its required title and url.
        case "relation/add_idol": {
            long id = nextId.incrementAndGet();
            qqPosts.put(new JSONObject(p).put("path", path).put("id", id));
            return new JSONObject().put("ret", 0).put("msg", "ok").put("data", new JSONObject().put("id", String.valueOf(id)));
        }
        default:
            return null;
        }
    }
}
