/* Stand-in for the QQ SDK's com.tencent.open.HttpStatusException: an API call answered other than 200. */
package com.tencent.open;

public class HttpStatusException extends Exception {
    public HttpStatusException(String message) {
        super(message);
    }
}
