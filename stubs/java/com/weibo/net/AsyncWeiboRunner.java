/* Stand-in for the Weibo SDK's com.weibo.net.AsyncWeiboRunner: Weibo.request on its own thread. */
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {
    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onError(WeiboException e);
    }

    private final Weibo weibo;

    public AsyncWeiboRunner(Weibo weibo) {
        this.weibo = weibo;
    }

    public void request(final Context context, final String url, final WeiboParameters params,
            final String httpMethod, final RequestListener listener) {
        new Thread(() -> {
            try {
                listener.onComplete(weibo.request(context, url, params, httpMethod, weibo.getAccessToken()));
            } catch (WeiboException e) {
                if (e.getCause() instanceof IOException) listener.onIOException((IOException) e.getCause());
                else listener.onError(e);
            }
        }, "weibo request").start();
    }
}
