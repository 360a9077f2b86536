/*
 * Stand-in for the Weibo SDK's com.weibo.net.WeiboUtils: follows users through friendships/create.
 * friendships_create(ids, handler) follows each of the comma-separated uids with the signed-in
 * token, then sends the handler what 1001 with arg1 1 when all were followed, else 0.
 */
package com.weibo.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

public class WeiboUtils {
    private static final int MSG_FRIENDSHIPS = 1001;
    private final Context context;

    public WeiboUtils(Context context) {
        this.context = context;
    }

    public void friendships_create(final String ids, final Handler handler) {
        if (TextUtils.isEmpty(ids)) return;
        new Thread(() -> {
            Weibo weibo = Weibo.getInstance();
            boolean all = true;
            for (String uid : ids.split(",")) {
                WeiboParameters p = new WeiboParameters();
                p.add("uid", uid.trim());
                try {
                    weibo.request(context, Weibo.SERVER + "friendships/create.json", p, "POST", weibo.getAccessToken());
                } catch (WeiboException e) {
                    all = false;
                }
            }
            handler.obtainMessage(MSG_FRIENDSHIPS, all ? 1 : 0, 0).sendToTarget();
        }, "weibo friendships").start();
    }
}
