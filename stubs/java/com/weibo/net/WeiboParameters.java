/* Stand-in for the Weibo SDK's com.weibo.net.WeiboParameters: the ordered parameters of a call. */
package com.weibo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void add(String key, String value) {
        values.put(key, value);
    }

    /** k=v&k2=v2 with URL-encoded values. */
    String encode() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }
}
