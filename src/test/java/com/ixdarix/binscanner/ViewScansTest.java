/*
 * View scans shows the "No scans" view while the database is empty. Once scans are seeded it lists
 * them, each row starting with account and RFID separated by two spaces. A row click starts
 * ViewBinDetailsActivity; the test builds it from the captured intent and finds account, RFID,
 * material name and bin size among its lines.
 */
package com.ixdarix.binscanner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixdarix.binscanner.activity.DrawerActivity;
import com.ixdarix.binscanner.activity.ViewBinDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewScansTest {

    @Test
    public void scansAreListedAndOpenTheirDetails() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.pick(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("No scans", ScreensTest.text(activity, R.id.empty));

        AppHost.seed();
        AppHost.scan("111", "RFID-A", 1, 1, new Date());
        AppHost.scan("222", "RFID-B", 2, 2, new Date());
        // The screen is picked again so it reloads the list from the newly seeded scans.
        AppHost.pick(activity, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        ListView list = activity.findViewById(R.id.standardListView);
        List<String> rows = ScreensTest.rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).startsWith("222  RFID-B  "));

        list.performItemClick(null, 1, 1);
        // Robolectric only records the started intent, so the details activity is built and set up
        // from it here.
        Intent details = shadowOf(activity).getNextStartedActivity();
        ViewBinDetailsActivity shown = Robolectric.buildActivity(ViewBinDetailsActivity.class, details).setup().get();
        List<String> fields = ScreensTest.rows(shown.findViewById(R.id.standardListView));
        // Material 2 and bin size 2 show as Glass and 240, the second seeded entries.
        assertTrue(fields.containsAll(List.of("Account: 222", "RFID: RFID-B", "Material: Glass", "Bin size: 240")));
    }
}
