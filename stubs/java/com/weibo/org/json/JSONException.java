/* Stand-in for the Weibo SDK's com.weibo.org.json.JSONException: hands on to org.json's. */
package com.weibo.org.json;

public class JSONException extends org.json.JSONException {
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
