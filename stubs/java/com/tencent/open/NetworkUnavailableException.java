/* Stand-in for the QQ SDK's com.tencent.open.NetworkUnavailableException: no network for an API call. */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException(String message) {
        super(message);
    }
}
