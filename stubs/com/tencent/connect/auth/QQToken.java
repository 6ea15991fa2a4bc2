// Stand-in for the Tencent QQ open SDK (com.tencent.connect.auth), which no package registry
// serves: the signed-in state (app id, access token, openid) that Tencent hands to UserInfo.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** True once an access token and an openid are set. */
    public boolean isSessionValid() {
        // Expiry is never checked here, whereas the QQ SDK also requires the token not to have
        // expired.
        return accessToken != null && accessToken.length() > 0 && expiresIn != null
                && openId != null && openId.length() > 0;
    }
}
