/*
 * Reads and writes app settings in the default SharedPreferences file, with the String constants
 * as keys and the int constants as stored values. An unset key reads as 0 or false, which equals
 * SINGLE, DEACTIVATED and DD_MM_YYYY, so those act as the defaults; writeCsv relies on this for
 * the export date format. Writes use apply, so a new value is readable at once while it is saved
 * to disk in the background.
 */
package com.ixdarix.binscanner.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefStorage {
    public static final int SINGLE = 0;
    public static final int MULTIPLE = 1;
    public static final int ACTIVATED = 1;
    public static final int DEACTIVATED = 0;
    /**
     * Values stored under EXPORT_DATE_FORMAT_KEY; writeCsv picks the month-first pattern only for
     * MM_DD_YYYY.
     */
    public static final int MM_DD_YYYY = 1;
    public static final int DD_MM_YYYY = 0;

    public static final String USER_ID = "UserID";
    public static final String TOKEN = "Token";
    public static final String SCANNER_TYPE_KEY = "ScannerType";
    public static final String EXPORT_DATE_FORMAT_KEY = "ExportDateFormat";
    public static final String RFID_SCAN_MODE = "RFIDScanMode";
    public static final String READER_FIX_STATE = "ReaderFixState";
    public static final String MAXIMUM_ACCOUNT_LENGTH = "MaximumAccountLength";
    public static final String ACCOUNT_MUST_BE_A_NUMBER = "AccountMustBeANumber";
    public static final String ACCOUNT_REQUIRED = "AccountRequired";
    public static final String UPLOAD_ON = "UploadOn";
    public static final String STORAGE_ACCOUNT = "StorageAccount";
    public static final String CONTAINER = "Container";

    public static int getInt(Context activity, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Returns 0 for a missing key, so 0 cannot be told apart from a value never saved.
        return pref.getInt(key, 0);
    }

    public static boolean getBoolean(Context activity, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        return pref.getBoolean(key, false);
    }

    public static void saveInt(String key, int value, Context activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveBoolean(String key, boolean value, Context activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Same effect as saveBoolean(UPLOAD_ON, state, context).
     */
    public static void setUpload(Context context, boolean state) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(UPLOAD_ON, state);
        editor.apply();
    }
}
