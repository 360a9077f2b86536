/* Stand-in for the Weibo SDK's com.weibo.net.WeiboException: a failed Weibo API call. */
package com.weibo.net;

public class WeiboException extends Exception {
    private final int statusCode;

    public WeiboException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
