// Part of the sign-in stand-in (see AuthenticationContext).
package com.microsoft.aad.adal;

/**
 * Carries only an access token and user info; ADAL's own result also holds the token's expiry and
 * refresh token, which this stub leaves out.
 */
public class AuthenticationResult {
    private final String accessToken;
    private final UserInfo userInfo;

    public AuthenticationResult(String accessToken, UserInfo userInfo) {
        this.accessToken = accessToken;
        this.userInfo = userInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
