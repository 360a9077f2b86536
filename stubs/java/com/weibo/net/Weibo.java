/*
 * Stand-in for the Weibo SDK's com.weibo.net.Weibo. authorize() signs in as the service would,
 * without a page: it asks the Weibo stand-in (see Utility) for a token for its account and hands
 * access_token, expires_in, remind_in and uid to the listener. request() makes an API call there.
 */
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

public class Weibo {
    public static final String SERVER = "https://api.weibo.com/2/";
    public static final String IMAGESERVER = SERVER;
    static final String URL_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
    /** What the handler given to authorize gets when the sign-in ends without a token. */
    static final int CANCEL_DIALOG = 1;

    private static final Weibo instance = new Weibo();
    private static String appKey = "";
    private String redirectUrl = "";
    private AccessToken accessToken;
    private String uid;

    public static Weibo getInstance() {
        return instance;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * The secret argument is ignored in this stub, unlike the SDK, whose setupConsumerConfig keeps
     * it as the app secret alongside the key.
     */
    public void setupConsumerConfig(String key, String secret) {
        appKey = key;
    }

    public void setRedirectUrl(String url) {
        redirectUrl = url;
    }

    public void setAccessToken(AccessToken token) {
        accessToken = token;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The activity is never used and onCancel is never called in this stub, unlike the SDK, which
     * shows its sign-in page in that activity and calls onCancel when the user closes it.
     */
    public void authorize(final Handler handler, Activity activity, final WeiboDialogListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            WeiboParameters p = new WeiboParameters();
            p.add("client_id", appKey);
            p.add("redirect_uri", redirectUrl);
            p.add("response_type", "token");
            try {
                JSONObject o = new JSONObject(Utility.openUrl(URL_AUTHORIZE, "POST", p, null));
                Bundle values = new Bundle();
                for (Iterator<String> it = o.keys(); it.hasNext();) {
                    String k = it.next();
                    values.putString(k, o.getString(k));
                }
                main.post(() -> listener.onComplete(values));
            } catch (WeiboException e) {
                main.post(() -> {
                    listener.onWeiboException(e);
                    handler.sendEmptyMessage(CANCEL_DIALOG);
                });
            } catch (Exception e) {
                main.post(() -> {
                    listener.onError(new DialogError(e.toString(), -1, URL_AUTHORIZE));
                    handler.sendEmptyMessage(CANCEL_DIALOG);
                });
            }
        }, "weibo authorize").start();
    }

    public String request(Context context, String url, WeiboParameters params, String httpMethod,
            AccessToken token) throws WeiboException {
        try {
            return Utility.openUrl(url, httpMethod, params, token);
        } catch (IOException e) {
            WeiboException w = new WeiboException(e.toString(), -1);
            w.initCause(e);
            throw w;
        }
    }
}
