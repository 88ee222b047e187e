/*
 * Drives the Manage scans screen, drawer entry 3, through its buttons the way a user does. Each
 * test starts from AppHost.launch, which forgets the database singleton, and then seeds sizes and
 * materials with ids 1 and 2. The tests check the file text each export writes, the toasts, the
 * counts shown in the button labels, and the exported and uploaded flags left on the stored scans.
 */
package com.ixdarix.binscanner;

import android.app.DialogFragment;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.ixdarix.binscanner.activity.DrawerActivity;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.database.SharedPrefStorage;
import com.ixdarix.binscanner.models.Bin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Manage scans' buttons, used as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageScansTest {
    /**
     * Parses the test's scan times. The exports write them back in their own formats, so the
     * parsed text and the expected file text must name the same instant.
     */
    private static final SimpleDateFormat SECONDS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * With nothing stored, the export only toasts and starts no picker. With scans stored, the
     * picked file gets one CRLF-ended line per scan: account, RFID, size name, material name,
     * latitude, longitude, the date as dd/MM/yyyy HH:mm:ss, the serial number, and an empty last
     * field.
     */
    @Test
    public void exportWritesTheUnexportedScansAndMarksThem() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.seed();
        AppHost.pick(activity, 3);
        activity.findViewById(R.id.buttonExportScans).performClick();
        assertEquals("There are no unexported scans to write", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Bin first = new Bin();
        first.account = "111";
        first.rfid = "A";
        // These are seed ids: material 2 is Glass and size 1 is "120", so the first line reads
        // 120,Glass. The second scan's material 1 and size 2 give 240,Paper.
        first.material = 2;
        first.binSize = 1;
        first.serialNumber = "S1";
        first.latitude = 53.5;
        first.longitude = -6.25;
        first.date = SECONDS.parse("2026-11-30 08:09:10");
        DatabaseManager.getInstance().addBin(first);
        // This scan has no serial number and no position, so its line shows 0.0,0.0 and an empty
        // serial field.
        AppHost.scan("222", "B", 1, 2, SECONDS.parse("2026-12-01 23:00:00"));
        File csv = File.createTempFile("scans", ".csv");
        AppHost.export(activity, csv);
        assertEquals("111,A,120,Glass,53.5,-6.25,30/11/2026 08:09:10,S1,\r\n222,B,240,Paper,0.0,0.0,01/12/2026 23:00:00,,\r\n",
                new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
        // Once exported, both scans drop out of the export count and both count as ready to clear.
        assertEquals("Manage scans", activity.getSupportActionBar().getTitle());
        assertEquals("Export scans (0)", ScreensTest.text(activity, R.id.buttonExportScans));
        assertEquals("Clear scans (2)", ScreensTest.text(activity, R.id.buttonClearScans));
    }

    /**
     * The tab-separated export writes a file whose name starts with Greenstar_scan_ under
     * BinScanner in external storage. Its line holds account, RFID, the fixed 0 and tom, the date
     * as yyyyMMdd, the time as HHmmss, then latitude and longitude. The scan is marked exported.
     */
    @Test
    public void greenstarExportWritesTheTabSeparatedFile() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.seed();
        AppHost.scan("111", "A", 1, 1, SECONDS.parse("2026-11-30 14:05:09"));
        AppHost.pick(activity, 3);
        View greenstar = activity.findViewById(R.id.buttonExportScansGreenstar);
        // The button is GONE, but performClick still calls its listener, so the export runs
        // anyway.
        assertEquals(View.GONE, greenstar.getVisibility());
        greenstar.performClick();
        assertEquals("File written", ShadowToast.getTextOfLatestToast());
        File[] written = new File(Environment.getExternalStorageDirectory(), "BinScanner")
                .listFiles((dir, name) -> name.startsWith("Greenstar_scan_") && name.endsWith(".txt"));
        assertEquals(1, written.length);
        assertEquals("111\tA\t0\ttom\t20261130\t140509\t0.0\t0.0\r\n",
                new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8));
        assertTrue(DatabaseManager.getInstance().getAllBins().get(0).exported);
        assertEquals("Export scans (Greenstar)(0)", ScreensTest.text(activity, R.id.buttonExportScansGreenstar));
    }

    /**
     * Starts with both flags set. The button must clear both, which moves the scan back into the
     * export count (1) and out of the clear count (0).
     */
    @Test
    public void setScansAsUnexportedClearsBothFlags() throws Exception {
        DrawerActivity activity = AppHost.launch();
        DatabaseManager db = AppHost.seed();
        AppHost.scan("111", "A", 1, 1, new Date());
        db.setExportedForAllScans(true);
        db.setUploadedForAllScans(true);
        AppHost.pick(activity, 3);
        assertEquals("Export scans (0)", ScreensTest.text(activity, R.id.buttonExportScans));
        activity.findViewById(R.id.buttonSetScansAsUnexported).performClick();
        assertEquals("Export scans (1)", ScreensTest.text(activity, R.id.buttonExportScans));
        assertEquals("Clear scans (0)", ScreensTest.text(activity, R.id.buttonClearScans));
        Bin bin = db.getAllBins().get(0);
        assertEquals(List.of(false, false), List.of(bin.exported, bin.uploaded));
    }

    /**
     * With upload off, Yes deletes every exported scan whether it was uploaded or not, and No
     * deletes nothing. With upload on, only scans that are both exported and uploaded go.
     */
    @Test
    public void clearDeletesTheExportedScansOnYes() throws Exception {
        DrawerActivity activity = AppHost.launch();
        DatabaseManager db = AppHost.seed();
        AppHost.pick(activity, 3);
        activity.findViewById(R.id.buttonClearScans).performClick();
        assertEquals("There are no exported scans to clear", ShadowToast.getTextOfLatestToast());

        // A and B exported and uploaded, C exported only, D neither.
        AppHost.scan("1", "A", 1, 1, new Date());
        AppHost.scan("2", "B", 1, 1, new Date());
        db.setUploadedForAllScans(true);
        AppHost.scan("3", "C", 1, 1, new Date());
        db.setExportedForAllScans(true);
        AppHost.scan("4", "D", 1, 1, new Date());
        // Picking the entry again builds the screen after the new scans were added.
        AppHost.pick(activity, 3);
        clear(activity, 1);
        assertEquals(List.of("A", "B", "C", "D"), rfids(db));
        clear(activity, 0);
        assertEquals(List.of("D"), rfids(db));

        // D is left from the first round. After these calls, D and A are uploaded and exported,
        // and C is exported only. So with upload on, Yes leaves just C.
        AppHost.scan("1", "A", 1, 1, new Date());
        db.setUploadedForAllScans(true);
        AppHost.scan("3", "C", 1, 1, new Date());
        db.setExportedForAllScans(true);
        SharedPrefStorage.setUpload(activity, true);
        AppHost.pick(activity, 3);
        clear(activity, 0);
        assertEquals(List.of("C"), rfids(db));
    }

    /**
     * Taps "Clear scans", then Yes (0) or No (1).
     */
    private static void clear(DrawerActivity activity, int option) {
        activity.findViewById(R.id.buttonClearScans).performClick();
        // Lets the dialog's fragment transaction commit, so findFragmentByTag can find it.
        ShadowLooper.idleMainLooper();
        // The dialog is found by its tag. Its rows are Yes then No, so the option number is the
        // row position.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Are you sure?");
        ListView options = dialog.getView().findViewById(R.id.standardListView);
        assertEquals(List.of("Yes", "No"), ScreensTest.rows(options));
        options.performItemClick(null, option, option);
        // Runs the work the click posted, so the caller's next assertion sees the database after
        // the answer.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Keeps the order of getAllBins, which the callers compare against insertion order.
     */
    private static List<String> rfids(DatabaseManager db) {
        List<String> rfids = new ArrayList<>();
        for (Bin bin : db.getAllBins()) {
            rfids.add(bin.rfid);
        }
        return rfids;
    }
}
