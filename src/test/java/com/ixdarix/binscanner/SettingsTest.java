/*
 * Checks that Settings changes shape both the CSV export and the Scan bins account field. It
 * covers month-first dates and the columns of an exported row. It also covers the maximum account
 * length cutting input and the number-only rule refusing a bin.
 */
package com.ixdarix.binscanner;

import android.widget.EditText;

import com.ixdarix.binscanner.activity.DrawerActivity;
import com.ixdarix.binscanner.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShapeTheExportAndTheAccountField() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.seed();
        // A fixed date makes the exported time checkable: with month first, 4 March 2026 becomes
        // 03/04/2026.
        AppHost.scan("1", "A", 1, 1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-04 05:06:07"));

        AppHost.pick(activity, 6);
        activity.findViewById(R.id.monthFirst).performClick();
        ((EditText) activity.findViewById(R.id.editMaximumAccountLength)).setText("4");
        activity.findViewById(R.id.accountMustBeANumber).performClick();

        File csv = File.createTempFile("scans", ".csv");
        AppHost.export(activity, csv);
        // Columns run account, RFID, bin size 120, material Paper, latitude and longitude 0.0 with
        // no fix, the date, then two empty fields and CRLF.
        assertEquals("1,A,120,Paper,0.0,0.0,03/04/2026 05:06:07,,\r\n",
                new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));

        AppHost.pick(activity, 1);
        ScreensTest.fill(activity, "12ab56", "TAG1", 1, 1);
        // A maximum length of 4 cuts 12ab56 to 12ab, which still has letters, so the number check
        // refuses it and only the earlier scan is stored.
        assertEquals("12ab", ScreensTest.text(activity, R.id.editAccount));
        assertEquals("Account number must be a number", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseManager.getInstance().getAllBins().size());
    }
}
