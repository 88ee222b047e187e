/*
 * Opens and versions the SQLite file bins.db through ORMLite, building its DAOs from the generated
 * table config resource. A fresh install gets all three tables from onCreate, while an existing
 * file is raised step by step in onUpgrade. Each DAO getter creates its DAO on first use and then
 * returns the cached one, and DatabaseManager reaches the tables only through these getters.
 */
package com.ixdarix.binscanner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.models.Bin;
import com.ixdarix.binscanner.models.BinSize;
import com.ixdarix.binscanner.models.Material;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "bins.db";
    /**
     * Raise this when the schema changes and add a matching oldVersion block to onUpgrade; an
     * older install runs every block above its stored version, in order.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TAG = "DatabaseHelper";

    private Dao<Bin, Integer> binDao = null;
    private Dao<Material, Integer> materialDao = null;
    private Dao<BinSize, Integer> binSizeDao = null;

    /**
     * Package-private, so only classes in this package, such as DatabaseManager, create helpers;
     * the last argument is the config file written by DatabaseConfigUtil.
     */
    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Runs only when bins.db does not exist yet; a failed create is rethrown unchecked, so opening
     * the database fails rather than going on without tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "onCreate");

            TableUtils.createTable(connectionSource, Bin.class);
            TableUtils.createTable(connectionSource, BinSize.class);
            TableUtils.createTable(connectionSource, Material.class);
        }
        catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * A version 1 file gets serialNumber and then uploaded. Failures are only printed and the
     * upgrade still finishes, so the new version is recorded even when an ALTER failed. The raw
     * SQL expects the Bin table to be named Bins.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            try {
                Dao<Bin, Integer> dao = getBinDao();
                dao.executeRaw("ALTER TABLE 'Bins' ADD COLUMN serialNumber TEXT");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 3) {
            try {
                Dao<Bin, Integer> dao = getBinDao();
                dao.executeRaw("ALTER TABLE 'Bins' ADD COLUMN uploaded BOOLEAN");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the DAO on first call and reuses it afterwards; the other two getters follow the
     * same pattern with their own fields.
     */
    public Dao<Bin, Integer> getBinDao() throws SQLException {
        if (binDao == null) {
            binDao = getDao(Bin.class);
        }
        return binDao;
    }

    public Dao<Material, Integer> getMaterialDao() throws SQLException {
        if (materialDao == null) {
            materialDao = getDao(Material.class);
        }
        return materialDao;
    }

    public Dao<BinSize, Integer> getBinSizeDao() throws SQLException {
        if (binSizeDao == null) {
            binSizeDao = getDao(BinSize.class);
        }
        return binSizeDao;
    }

    /**
     * Only the Bin DAO cache is cleared, so the next getBinDao builds a new one, while the
     * Material and BinSize DAOs stay cached.
     */
    @Override
    public void close() {
        super.close();
        binDao = null;
    }

    /**
     * Copies the named database to the "/mnt/sdcard/DB_DEBUG" folder.
     */
    public static void copyDatabase(Context context, String dbName) {
        String databasePath = context.getDatabasePath(dbName).getPath();
        File f = new File(databasePath);
        Log.d("testing"," testing db path " + databasePath);
        Log.d("testing"," testing db exist " + f.exists());
        if (f.exists()) {
            InputStream mInput = null;
            OutputStream mOutput = null;
            try {
                File file = new File("/mnt/sdcard/DB_DEBUG");
                if (!file.exists()) {
                    file.mkdir();
                }
                mOutput = new FileOutputStream(file.getAbsolutePath()+"/"+dbName);
                mInput = new FileInputStream(databasePath);
                byte[] mBuffer = new byte[1024];
                int mLength;
                while ((mLength = mInput.read(mBuffer)) > 0) {
                    mOutput.write(mBuffer, 0, mLength);
                }
                mOutput.flush();
            } catch (Exception ignored) {
            } finally {
                try {
                    if (mOutput != null) {
                        mOutput.close();
                    }
                    if (mInput != null) {
                        mInput.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

}
