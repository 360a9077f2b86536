/* Stand-in for the Weibo SDK's com.weibo.net.DialogError: the authorize dialog could not finish. */
package com.weibo.net;

public class DialogError extends Throwable {
    public DialogError(String message, int errorCode, String failingUrl) {
        super(message + " (" + errorCode + ") " + failingUrl);
    }
}
