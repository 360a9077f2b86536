/*
 * Stand-in for the carrier's free-data gateway (China Unicom), a billing service FreeFlowManager calls
 * at the server setting. No order can be placed through it: every number is "not ordered" until a
 * test's own call to setOrdered says otherwise. Under /unicom/:
 *   netNumber.do       the number of the line asking: {usermob, flowwarn} (usermob "null" when unknown)
 *   queryUserOrder.do  usermob=: {resultcode "0", isorder "0" ordered / "1" not, overstep, remindurl, key}
 *   cancelOrder.do     userid=: drops that number's order, {usermob, pay "3"}
 *   order.do, smsNumber.do, flowDetail.do  pages for the app's web screen (order.do orders nothing)
 * All as text/html, the JSON ones too: the web screen reads a page's body text as the JSON.
 * And the ServiceCenter action getUserOrder (usermob=): [] when not ordered, else [{status "order", key}].
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FreeFlowActions {
    /** The number of the line the app runs on; null when the gateway can't tell it. */
    public static volatile String lineNumber = "18600000000";
    private static final Map<String, String> orders = new ConcurrentHashMap<String, String>(); // usermob -> key

    /** Test hook: sets a number's billing state; an order gets a new key. */
    public static void setOrdered(String usermob, boolean ordered) {
        if (ordered) orders.put(usermob, UUID.randomUUID().toString());
        else orders.remove(usermob);
    }

    static void install(RadioServer s) {
        s.register("getUserOrder", p -> {
            String key = orders.get(String.valueOf(p.get("usermob")));
            JSONArray res = new JSONArray();
            if (key != null) res.put(new JSONObject().put("status", "order").put("key", key));
            return RadioServer.ok(res);
        });
        s.context("/unicom/", ex -> {
            String body;
            try {
                body = answer(ex.getRequestURI().getPath().substring("/unicom/".length()), RadioServer.params(ex));
            } catch (Exception e) {
                throw new IOException(e);
            }
            if (body == null) RadioServer.send(ex, 404, "text/plain", new byte[0]);
            else RadioServer.send(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The body the gateway answers on path, or null when it has no such path. */
    private static String answer(String path, Map<String, String> p) throws Exception {
        if (path.equals("netNumber.do")) {
            String n = lineNumber;
            return new JSONObject().put("usermob", n == null ? "null" : n).put("flowwarn", "0").toString();
        } else if (path.equals("queryUserOrder.do")) {
            String key = orders.get(String.valueOf(p.get("usermob")));
            return new JSONObject().put("resultcode", "0").put("isorder", key != null ? "0" : "1")
                    .put("overstep", "0").put("remindurl", "").put("key", key != null ? key : "").toString();
        } else if (path.equals("cancelOrder.do")) {
            orders.remove(String.valueOf(p.get("userid")));
            return new JSONObject().put("usermob", String.valueOf(p.get("userid"))).put("pay", "3").toString();
        } else if (path.equals("order.do")) {
            return page("免流量订购", "本服务暂不受理订购。");
        } else if (path.equals("smsNumber.do")) {
            return page("短信取号", "无法识别本机号码，请使用联通移动网络。");
        } else if (path.equals("flowDetail.do")) {
            String n = String.valueOf(p.get("userid"));
            return page("流量详情", n + (orders.containsKey(n) ? " 已订购免流量" : " 未订购免流量"));
        }
        return null;
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>"
                + text + "</p></body></html>";
    }
}
