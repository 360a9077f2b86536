/*
 * Stand-in for the Weibo SDK's com.weibo.net.Utility: the HTTP part of the SDK. The Weibo service
 * is the back-end stand-in at the server setting: a service URL https://host/path goes to
 * http://<NetUtils.GetServerIPSync()>:<NetUtils.getServerPort()>/weibo/path.
 */
package com.weibo.net;

import cn.soltetro.utils.NetUtils;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utility {
    private static Oauth2AccessTokenHeader auth = new Oauth2AccessTokenHeader();

    public static void setAuthorization(Oauth2AccessTokenHeader header) {
        auth = header;
    }

    public static String read(HttpResponse response) throws IOException {
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /** Sends the call; returns the body of a 2xx reply, else throws the service's error. */
    static String openUrl(String url, String method, WeiboParameters params, AccessToken token)
            throws IOException, WeiboException {
        String query = params == null ? "" : params.encode();
        // Only the path of url is kept, so any query string already in url is dropped, whereas the
        // SDK sends the url as given.
        String local = "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/weibo"
                + new URL(url).getPath();
        boolean post = "POST".equals(method);
        HttpURLConnection c = (HttpURLConnection) new URL(post || query.isEmpty() ? local : local + "?" + query)
                .openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        if (token != null) c.setRequestProperty("Authorization", auth.value(token));
        if (post) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(query.getBytes("UTF-8"));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code / 100 == 2 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
            in.close();
        }
        String body = out.toString("UTF-8");
        if (code / 100 != 2) {
            JSONObject err;
            try {
                err = new JSONObject(body);
            } catch (JSONException e) {
                err = new JSONObject();
            }
            throw new WeiboException(err.optString("error", "HTTP " + code), err.optInt("error_code", code));
        }
        return body;
    }
}
