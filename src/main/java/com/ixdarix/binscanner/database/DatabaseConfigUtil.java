/*
 * Run standalone to write the ORMLite table config that DatabaseHelper loads as a raw resource.
 */
package com.ixdarix.binscanner.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    public static void main(String[] args) throws Exception
    {
        writeConfigFile("ormlite_config.txt");
    }

}
