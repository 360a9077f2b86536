/* Stand-in for the Weibo SDK's com.weibo.net.MyRequestListener: a listener that only logs the outcome. */
package com.weibo.net;

import cn.soltetro.utils.LogUtils;

import java.io.IOException;

public class MyRequestListener implements AsyncWeiboRunner.RequestListener {
    @Override
    public void onComplete(String response) {
        LogUtils.DebugLog("weibo: " + response);
    }

    @Override
    public void onIOException(IOException e) {
        LogUtils.PST(e);
    }

    @Override
    public void onError(WeiboException e) {
        LogUtils.PST(e);
    }
}
