// Part of the sign-in stand-in (see AuthenticationContext): the signed-in user.
package com.microsoft.aad.adal;

public class UserInfo {
    private final String userId;
    private final String givenName;

    public UserInfo(String userId, String givenName) {
        this.userId = userId;
        this.givenName = givenName;
    }

    public String getUserId() {
        return userId;
    }

    public String getGivenName() {
        return givenName;
    }
}
