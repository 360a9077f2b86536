/* Stand-in for the Weibo SDK's com.weibo.net.Oauth2AccessTokenHeader: the OAuth2 Authorization header. */
package com.weibo.net;

public class Oauth2AccessTokenHeader {
    String value(AccessToken token) {
        return "OAuth2 " + token.getToken();
    }
}
