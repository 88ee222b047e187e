// Stand-in for the Azure AD sign-in library (ADAL), which only signs in through its interactive web
// page: it holds no account of its own and refuses every sign-in, unless a test's own call to
// setAccount gave it the account to sign in as. Only the members the app calls are here.
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class AuthenticationContext {
    private static AuthenticationResult account;

    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
    }

    /**
     * For tests only: the account every later sign-in gives, or null to refuse them again.
     */
    public static void setAccount(AuthenticationResult result) {
        account = result;
    }

    public void setRequestCorrelationId(UUID correlationId) {
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
                             String loginHint, AuthenticationCallback<AuthenticationResult> callback) {
        if (account == null) {
            callback.onError(new Exception("Sign-in is not available"));
        } else {
            callback.onSuccess(account);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
