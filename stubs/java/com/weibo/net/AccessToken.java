/* Stand-in for the Weibo SDK's com.weibo.net.AccessToken: an OAuth2 token with the app secret. */
package com.weibo.net;

public class AccessToken {
    private final String token;
    private final String secret;

    public AccessToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
