/*
 * Wraps one DatabaseHelper behind a process-wide instance and turns its three DAOs into plain
 * calls that catch and print each SQLException rather than throw it. Scans are Bin rows that point
 * to Material and BinSize rows by 1-based id; writeCsv and sendBlob resolve those ids by list
 * position, so the lists must be ordered by id as getAllMaterials and getAllBinSizes return them,
 * with ids 1, 2, 3 and no gaps. writeCsv reads rows not yet exported and sendBlob rows not yet
 * uploaded, neither changes a flag, and only setExportedForAllScans and setUploadedForAllScans set
 * them. init must run before getInstance.
 */
package com.ixdarix.binscanner.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.api.PutBlobClient;
import com.ixdarix.binscanner.api.PutBlobContract;
import com.ixdarix.binscanner.api.SendErrorBody;
import com.ixdarix.binscanner.api.SendErrorClient;
import com.ixdarix.binscanner.models.Bin;
import com.ixdarix.binscanner.models.BinSize;
import com.ixdarix.binscanner.models.Material;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseManager {

    public static final int PARAMETERS_ID = 1;
    /**
     * writeCsv treats DEFAULT_FORMAT as the comma-separated .csv layout and any other value,
     * GREENSTAR_FORMAT included, as the tab-separated .txt layout.
     */
    public static final int GREENSTAR_FORMAT = 1;
    public static final int DEFAULT_FORMAT = 0;
    /**
     * Returned by writeCsv on success; a failed write returns the exception message or the
     * writeError string instead, so callers can compare against this.
     */
    public static final String CSV_WRITTEN = "File written";
    /**
     * Returned by addBin when the row is inserted; a failed insert returns a fixed error text.
     */
    public static final String RESULT_ADDED = "Scan successful";
    /**
     * Request codes for startActivityForResult; createCsv uses CREATE_FILE_REQUEST, so the chosen
     * document reaches the activity's onActivityResult under that code.
     */
    public static final int CREATE_FILE_REQUEST = 1;
    public static final int LOGIN_REQUEST = 2;

    protected static final String TAG = "DatabaseManager";

    /**
     * Set once by init and never replaced; getInstance returns null until init has run.
     */
    static private DatabaseManager instance;

    /**
     * Only the first call creates the manager and its helper, keeping that call's context; later
     * calls change nothing.
     */
    static public void init(Context ctx) {
        if (null == instance) {
            instance = new DatabaseManager(ctx);
        }
    }

    static public DatabaseManager getInstance() {
        return instance;
    }

    private DatabaseHelper helper;

    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Overwrites BinScanner/Misc/<name>.txt. Write errors are only printed, and the media scan is
     * requested either way.
     */
    public static void writeString(String name, String text, Context context) {
        // mkdirs creates any missing part of the BinScanner/Misc path and returns false when it
        // already exists; if it cannot be made, opening the stream fails with
        // FileNotFoundException, which is only printed.
        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BinScanner/Misc").mkdirs();
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BinScanner/Misc/" + name + ".txt";
        File file = new File(filename);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(text.getBytes());
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the file so other apps and file browsers see it; this
        // runs even when the write failed.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Writes the stack trace of e followed by " block <scanId>" to a file named by scan id and
     * second, e.g. exception_7_<ddMMyyyy_HHmmss>.txt for scanId 7; two failures for one scan
     * within the same second share a name and the later overwrites the earlier.
     */
    public static void writeException(Exception e, int scanId, Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
        Date date = new Date();
        String exportDate = sdf.format(date);
        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BinScanner/Exceptions").mkdirs();
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BinScanner/Exceptions/exception_" + scanId + "_" + exportDate + ".txt";
        File file = new File(filename);

        try {
            PrintStream ps = new PrintStream(file);
            e.printStackTrace(ps);
            ps.append(" block " + scanId);
            ps.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Only opens the system save dialog with a suggested name such as scan_<ddMMyyyy_HHmmss>.csv;
     * nothing is written here, and the chosen document comes back to the activity under
     * CREATE_FILE_REQUEST.
     */
    public void createCsv(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
        Date date = new Date();
        String exportDate = sdf.format(date);
        intent.putExtra(Intent.EXTRA_TITLE, "scan_" + exportDate + ".csv");

        activity.startActivityForResult(intent, CREATE_FILE_REQUEST);
    }

    /**
     * Builds one comma row per scan whose uploaded flag is false and hands the joined text to
     * PutBlobClient under the name scan_<yyyyMMdd_HHmmss>.csv with the token and callback. The
     * date column always uses the day-first format, unlike writeCsv, which follows the stored
     * preference. Rows are not marked uploaded here.
     */
    public void sendBlob(Context context, String token, List<Bin> scans, List<BinSize> sizes, List<Material> materials, PutBlobContract mCallback) {
        List<String> scanlist = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String exportDate = sdf.format(date);
        exportDate = "scan_" + exportDate + ".csv";
        SimpleDateFormat csvFormat = new SimpleDateFormat(context.getString(R.string.export_date_format_dd_mm_yyyy));
        for (Bin bin : scans) {
            if (!bin.uploaded) {
                // Ids start at 1 and list indexes at 0: a bin with material 3 reads
                // materials.get(2), so a list missing an id picks the wrong entry or throws
                // IndexOutOfBoundsException.
                Material material = materials.get(bin.material - 1);
                BinSize size = sizes.get(bin.binSize - 1);
                String serialNumber = "";
                if (bin.serialNumber != null) {
                    serialNumber = bin.serialNumber;
                }
                // Columns are account, rfid, size, material, latitude, longitude, date and serial
                // number, each followed by a comma, so every row ends with one; a null serial
                // number becomes an empty column.
                String row = bin.account + "," + bin.rfid + "," + size.size + "," + material.name + "," + String.valueOf(bin.latitude) + "," + String.valueOf(bin.longitude) + "," + csvFormat.format(bin.date) + "," + serialNumber + ",";
                Log.d(TAG, row);
                scanlist.add(row);
            }
        }
        // Rows are joined with CRLF and the text has no trailing line break; with no pending scans
        // the text is empty, no request is made and the callback is never invoked.
        String scanData = TextUtils.join(("\r\n"), scanlist);
        if (!scanData.isEmpty() && !scanData.equals("")) {
            new PutBlobClient(context, scanData, token, exportDate, mCallback).callWebApi();
        }

    }

    /**
     * Writes every scan whose exported flag is false to a new file in the BinScanner folder on
     * external storage and returns CSV_WRITTEN, or the IOException message, or the writeError
     * string when that message is null. Progress and failures are also reported through
     * SendErrorClient at each stage. The exported flags are left unchanged.
     */
    public String writeCsv(Context context, List<Bin> scans, List<BinSize> sizes, List<Material> materials, int format) {
        String result = "";
        // Three diagnostic reports go out before any row is written: one at start, one with the
        // mkdirs outcome and one with the final path.
        SendErrorBody startBody = new SendErrorBody();
        startBody.exceptionStackTrace = "writeCSV start";
        startBody.logMessage = "test";
        startBody.logLevel = "Bin Scanner";
        SendErrorClient sendErrorClient;
        sendErrorClient = new SendErrorClient(startBody);
        sendErrorClient.sendError();

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
        Date date = new Date();
        String exportDate = sdf.format(date);
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BinScanner";
        // mkdirs returns false both when the folder already exists and when it cannot be made, so
        // false here does not by itself mean the export will fail.
        boolean mkdirsResult = new File(filename).mkdirs();
        SendErrorBody bodyError;
        bodyError = new SendErrorBody();
        bodyError.exceptionStackTrace = "mkdirs ";
        bodyError.logMessage = "filename path = "+filename+" mkdirs result = "+mkdirsResult;
        bodyError.logLevel = "Bin Scanner";
        sendErrorClient = new SendErrorClient(bodyError);
        sendErrorClient.sendError();
        // The name carries the export time to the second, e.g. scan_<ddMMyyyy_HHmmss>.csv or
        // Greenstar_scan_<ddMMyyyy_HHmmss>.txt; two exports within the same second write the same
        // file.
        switch (format) {
            case DEFAULT_FORMAT:
                filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BinScanner/scan_" + exportDate + ".csv";
                break;
            default:
                filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BinScanner/Greenstar_scan_" + exportDate + ".txt";
                break;
        }
        bodyError = new SendErrorBody();
        bodyError.exceptionStackTrace = "writeCSV path";
        bodyError.logMessage = filename;
        bodyError.logLevel = "Bin Scanner";
        sendErrorClient = new SendErrorClient(bodyError);
        sendErrorClient.sendError();

        Log.d(TAG, filename);
        File file = new File(filename);

        try {
            // FileWriter below creates or truncates the file on its own, so a failure here is only
            // reported and the method goes on; the second createNewFile inside the log call
            // returns false whenever the first succeeded or the file already existed.
            file.createNewFile();
            Log.d(TAG, "createnewfile in " + filename + ": " + file.createNewFile());
        }catch (IOException e2) {
                bodyError = new SendErrorBody();
                bodyError.logMessage = "createNewFile e2"+e2.getMessage();
                bodyError.exceptionStackTrace = Log.getStackTraceString(e2);
                bodyError.logLevel = "Bin Scanner";
                sendErrorClient = new SendErrorClient(bodyError);
                sendErrorClient.sendError();
                e2.printStackTrace();
        }catch (Exception e2) {
            bodyError = new SendErrorBody();
            bodyError.logMessage = "createNewFile e3"+e2.getMessage();
            bodyError.exceptionStackTrace = Log.getStackTraceString(e2);
            bodyError.logLevel = "Bin Scanner";
            sendErrorClient = new SendErrorClient(bodyError);
            sendErrorClient.sendError();
            e2.printStackTrace();

        }
            // Used only by the tab-separated layout, which always writes the date as yyyyMMdd and
            // the time as HHmmss in separate columns, whatever the date preference.
            SimpleDateFormat dateformatyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat timeformatHHmmss = new SimpleDateFormat("HHmmss");

        SimpleDateFormat csvFormat;
        // Only MM_DD_YYYY selects month-first. Any other value, including 0 for an unset key,
        // selects day-first.
        int dateFormatInt = SharedPrefStorage.getInt(context, SharedPrefStorage.EXPORT_DATE_FORMAT_KEY);
        if(dateFormatInt != SharedPrefStorage.MM_DD_YYYY)
            csvFormat = new SimpleDateFormat(context.getString(R.string.export_date_format_dd_mm_yyyy));
        else
            csvFormat = new SimpleDateFormat(context.getString(R.string.export_date_format_mm_dd_yyyy));
        // Only unexported scans are written, in the order of the scans list; material and size are
        // looked up at id minus one, as in sendBlob.
        List<String> scanlist = new ArrayList<>();
        for (Bin bin : scans) {
            if (!bin.exported) {
                Material material = materials.get(bin.material - 1);
                BinSize size = sizes.get(bin.binSize - 1);
                String serialNumber = "";
                if (bin.serialNumber != null) {
                    serialNumber = bin.serialNumber;
                }
                String row = "";
                switch (format) {
                    case DEFAULT_FORMAT:
                        // Same columns as sendBlob's rows, trailing comma included, but the date
                        // follows csvFormat.
                        row = bin.account + "," + bin.rfid + "," + size.size + "," + material.name + "," + String.valueOf(bin.latitude) + "," + String.valueOf(bin.longitude) + "," + csvFormat.format(bin.date) + "," + serialNumber + ",";
                        break;
                    default:
                        // Tab-separated: account, rfid, a fixed 0, the fixed text tom, date, time,
                        // latitude, longitude; material, size and serial number are not written in
                        // this layout.
                        row = bin.account + "\t" + bin.rfid + "\t0\ttom\t" + dateformatyyyyMMdd.format(bin.date) + "\t" + timeformatHHmmss.format(bin.date) + "\t" + String.valueOf(bin.latitude) + "\t" + String.valueOf(bin.longitude);
                        break;
                }
                Log.d(TAG, row);
                scanlist.add(row);
            }
        }


        try {
            // FileWriter truncates any existing file and every row, the last included, is followed
            // by CRLF; with no pending scans the file stays empty and the result is still
            // CSV_WRITTEN.
            FileWriter writer = new FileWriter(filename);

            for (String str : scanlist) {
                writer.write(str);
                writer.write("\r\n");
                Log.d(TAG, str);
            }
            writer.close();
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            Log.d(TAG, "");
            result = CSV_WRITTEN;
        } catch (IOException e) {
            e.printStackTrace();
            bodyError = new SendErrorBody();
            bodyError.logMessage = "writer.write ioexception "+e.getMessage();
            bodyError.exceptionStackTrace = Log.getStackTraceString(e);
            bodyError.logLevel = "Bin Scanner";
            sendErrorClient = new SendErrorClient(bodyError);
            sendErrorClient.sendError();

            // An IOException can carry a null message, in which case the writeError string is
            // returned instead.
            if (e.getMessage() != null) {
                result = e.getMessage();
                startBody.logMessage = e.getMessage();
            } else {
                result = context.getString(R.string.writeError);
                startBody.logMessage = "";
            }
        }
        Log.d(TAG, "done");
        return result;
    }

    /**
     * First counts rows whose exported flag equals exported, and with upload off that count is the
     * result. With upload on, a positive count becomes the number of rows with uploaded true when
     * exported is true, and a count of 0 becomes the number of rows with uploaded equal to
     * exported, whatever their exported flag. E.g. exported false, upload on, no unexported rows
     * and 2 rows not uploaded gives 2. A SQLException keeps the count reached so far.
     */
    public int getScanCount(boolean exported, boolean uploadIsOn) {
        int scanCount = 0;
        try {
            Dao<Bin, Integer> binDao = getHelper().getBinDao();
            QueryBuilder<Bin, Integer> qb = binDao.queryBuilder();
            Where<Bin, Integer> where = qb.where();
            where.eq("exported", exported);

            List<Bin> bins = qb.query();
            scanCount = bins.size();
            if (scanCount > 0) {
                if (uploadIsOn && exported) {

                    Dao<Bin, Integer> myDao = getHelper().getBinDao();
                    QueryBuilder<Bin, Integer> qBuilder = myDao.queryBuilder();
                    Where<Bin, Integer> where2 = qBuilder.where();
                    where2.eq("uploaded", exported);
                    List<Bin> bins2 = qBuilder.query();
                    scanCount = bins2.size();

                }
            } else {
                if (uploadIsOn) {
                    Dao<Bin, Integer> myDao = getHelper().getBinDao();
                    QueryBuilder<Bin, Integer> qBuilder = myDao.queryBuilder();
                    Where<Bin, Integer> where2 = qBuilder.where();
                    where2.eq("uploaded", exported);
                    List<Bin> bins2 = qBuilder.query();
                    scanCount = bins2.size();

                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return scanCount;
    }

    /**
     * Returns every scan ordered by id, or null when the query fails, so callers must handle null
     * as well as an empty list.
     */
    public List<Bin> getAllBins() {

        List<Bin> scans = null;
        try {
            Dao<Bin, Integer> binDao = getHelper().getBinDao();
            QueryBuilder<Bin, Integer> qb = binDao.queryBuilder();
            qb.orderBy("id", true);
            scans = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return scans;
    }

    /**
     * Deletes every scan row with no condition; the Material and BinSize tables are untouched.
     */
    public void deleteAllBins() {
        try {
            getHelper().getBinDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * With true, only rows both exported and uploaded are deleted, so exported rows still waiting
     * for upload stay; with false every exported row is deleted whatever its uploaded flag.
     */
    public void deleteAllExportedBins(boolean deleteAllNonUploaded) {
        try {
            DeleteBuilder<Bin, Integer> deleteBuilder = getHelper().getBinDao().deleteBuilder();
            if (deleteAllNonUploaded) {
                deleteBuilder.where().eq("exported", true).and().eq("uploaded", true);
            } else {
                deleteBuilder.where().eq("exported", true);
            }

            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * The result is true whether or not a row existed or the delete failed; a SQLException is only
     * printed.
     */
    public boolean deleteBin(int id) {
        try {
            getHelper().getBinDao().deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the Bin as Object for callers to cast, or null when no row has that id or the query
     * fails.
     */
    public Object getBin(int id) {
        Bin bin = null;
        try {
            bin = getHelper().getBinDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage() + "in getcollection");
        }

        return bin;
    }

    /**
     * Renames one size by id; true only means no SQLException, even when no row had that id and
     * nothing changed.
     */
    public boolean updateBinSize(int id, String name) {
        try {
            UpdateBuilder<BinSize, Integer> ub = getHelper().getBinSizeDao().updateBuilder();
            ub.updateColumnValue("size", name);
            ub.where().eq("id", id);
            ub.update();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same contract as updateBinSize, setting the name column of a Material row.
     */
    public boolean updateMaterial(int id, String name) {
        try {
            UpdateBuilder<Material, Integer> ub = getHelper().getMaterialDao().updateBuilder();
            ub.updateColumnValue("name", name);
            ub.where().eq("id", id);
            ub.update();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The update has no where clause, so every scan row gets the flag, whether or not writeCsv
     * wrote it.
     */
    public boolean setExportedForAllScans(boolean exported) {
        try {
            UpdateBuilder<Bin, Integer> ub = getHelper().getBinDao().updateBuilder();
            ub.updateColumnValue("exported", exported);
            ub.update();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Like setExportedForAllScans, sets uploaded on every row with no condition.
     */
    public boolean setUploadedForAllScans(boolean uploaded) {
        try {
            UpdateBuilder<Bin, Integer> ub = getHelper().getBinDao().updateBuilder();
            ub.updateColumnValue("uploaded", uploaded);
            ub.update();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns RESULT_ADDED on success and a fixed error text on a SQLException; other exceptions
     * are not caught.
     */
    public String addBin(Bin bin) {
        String result;
        try {
            getHelper().getBinDao().create(bin);
            result = RESULT_ADDED;
        } catch (SQLException e) {
            e.printStackTrace();
            result = "Error adding scan to database";
        }
        return result;
    }

    /**
     * Ordered by id so that position id minus one matches the lookups in writeCsv and sendBlob;
     * null on failure.
     */
    public List<Material> getAllMaterials() {
        List<Material> materials = null;
        try {
            Dao<Material, Integer> materialDao = getHelper().getMaterialDao();
            QueryBuilder<Material, Integer> qb = materialDao.queryBuilder();
            qb.orderBy("id", true);
            materials = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return materials;
    }

    /**
     * An insert failure is only printed, so callers cannot tell from here whether the row was
     * added.
     */
    public void addMaterial(Material material) {
        try {
            getHelper().getMaterialDao().create(material);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ordered by id for the same position lookup as getAllMaterials; null on failure.
     */
    public List<BinSize> getAllBinSizes() {
        List<BinSize> binSizes = null;
        try {
            Dao<BinSize, Integer> binSizeDao = getHelper().getBinSizeDao();
            QueryBuilder<BinSize, Integer> qb = binSizeDao.queryBuilder();
            qb.orderBy("id", true);
            binSizes = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return binSizes;
    }

    public void addBinSize(BinSize binSize) {
        try {
            getHelper().getBinSizeDao().create(binSize);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as getBin for BinSize rows: null on a missing id or a failed query.
     */
    public Object getBinSize(int id) {
        BinSize binSize = null;
        try {
            binSize = getHelper().getBinSizeDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage() + "in getcollection");
        }

        return binSize;
    }

    /**
     * Same contract as getBin for Material rows.
     */
    public Object getMaterial(int id) {
        Material material = null;
        try {
            material = getHelper().getMaterialDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage() + "in getcollection");
        }

        return material;
    }
}
