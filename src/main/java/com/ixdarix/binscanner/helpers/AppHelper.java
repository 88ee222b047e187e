package com.ixdarix.binscanner.helpers;

import com.microsoft.aad.adal.AuthenticationContext;

public class AppHelper {
    /**
     * The sign-in context of the latest login or token request.
     */
    public static AuthenticationContext authContext;

    /**
     * True when the whole text is a whole number that fits an int, so "" and "12a" give false.
     */
    public static boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
