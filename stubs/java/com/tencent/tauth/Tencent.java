/*
 * Stand-in for the QQ SDK's com.tencent.tauth.Tencent. The QQ service is the back-end stand-in at
 * the server setting (http://<NetUtils.GetServerIPSync()>:<NetUtils.getServerPort()>/qq/...).
 * login() signs in as the service would, without the QQ app: it asks there for a token for its
 * account and hands {ret, openid, access_token, expires_in} to the listener on the main thread.
 * requestAsync() calls an Open API path there with the session, on its own thread; request() the
 * same on the caller's thread. setOpenId / setAccessToken restore a session kept from a login.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.soltetro.utils.NetUtils;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class Tencent {
    private final String appId;
    private final Context context;
    private volatile String openId;
    private volatile String accessToken;
    private volatile long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    /**
     * The activity is ignored and no QQ app or sign-in page opens, unlike the QQ SDK, which starts
     * its authorization screen from it; the token comes straight from the configured server.
     */
    public int login(Activity activity, final String scope, final IUiListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Bundle p = new Bundle();
                p.putString("client_id", appId);
                p.putString("scope", scope);
                p.putString("response_type", "token");
                final JSONObject o = new JSONObject(call("oauth2.0/authorize", p, "POST"));
                if (o.optInt("ret", -1) != 0) {
                    main.post(() -> listener.onError(new UiError(o.optInt("ret", -1), o.optString("msg"), null)));
                    return;
                }
                openId = o.getString("openid");
                accessToken = o.getString("access_token");
                expiresAt = System.currentTimeMillis() + 1000L * o.getLong("expires_in");
                main.post(() -> listener.onComplete(o));
            } catch (Exception e) {
                main.post(() -> listener.onError(new UiError(-1, e.toString(), null)));
            }
        }, "qq login").start();
        return 0;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expiresAt = System.currentTimeMillis() + 1000L * Long.parseLong(expiresIn);
    }

    /** login opens no activity here, so no result is the SDK's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public JSONObject request(String graphPath, Bundle params, String httpMethod) throws Exception {
        Bundle p = params == null ? new Bundle() : new Bundle(params);
        p.putString("access_token", accessToken);
        p.putString("openid", openId);
        p.putString("oauth_consumer_key", appId);
        p.putString("format", "json");
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (net == null || !net.isConnected()) throw new NetworkUnavailableException("network unavailable");
        return new JSONObject(call(graphPath, p, httpMethod));
    }

    public void requestAsync(final String graphPath, final Bundle params, final String httpMethod,
            final IRequestListener listener, final Object state) {
        new Thread(() -> {
            try {
                listener.onComplete(request(graphPath, params, httpMethod), state);
            } catch (NetworkUnavailableException e) {
                listener.onNetworkUnavailableException(e, state);
            } catch (HttpStatusException e) {
                listener.onHttpStatusException(e, state);
            } catch (SocketTimeoutException e) {
                listener.onSocketTimeoutException(e, state);
            } catch (MalformedURLException e) {
                listener.onMalformedURLException(e, state);
            } catch (IOException e) {
                listener.onIOException(e, state);
            } catch (JSONException e) {
                listener.onJSONException(e, state);
            } catch (Exception e) {
                listener.onUnknowException(e, state);
            }
        }, "qq request").start();
    }

    /** Sends params (form for POST, query otherwise) to path; the body of a 200 reply. */
    private static String call(String path, Bundle params, String method) throws Exception {
        StringBuilder q = new StringBuilder();
        for (String k : params.keySet()) {
            if (q.length() > 0) q.append('&');
            q.append(k).append('=').append(URLEncoder.encode(String.valueOf(params.get(k)), "UTF-8"));
        }
        String url = "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/qq/" + path;
        boolean post = "POST".equals(method);
        HttpURLConnection c = (HttpURLConnection) new URL(post ? url : url + "?" + q).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        if (post) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(q.toString().getBytes("UTF-8"));
            }
        }
        if (c.getResponseCode() != 200) throw new HttpStatusException("http status code error:" + c.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
