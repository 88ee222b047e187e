package com.ixdarix.binscanner.helpers;

import com.microsoft.aad.adal.AuthenticationResult;

/**
 * Sign-in settings of the app's Azure AD registration.
 */
public class Constants {
    public static final String ADLoginAddress = "https://login.microsoftonline.com/common";
    /**
     * Azure Storage, the resource whose token LoginActivity asks for.
     */
    public static final String ResourceId = "https://storage.azure.com/";
    /**
     * The app registration's client id: a placeholder, to be replaced by the registration's own.
     */
    public static final String loginClientId = "00000000-0000-0000-0000-000000000000";
    /**
     * Empty: no correlation id is sent with the token requests.
     */
    public static final String CORRELATION_ID = "";
    public static AuthenticationResult CURRENT_RESULT;
}
