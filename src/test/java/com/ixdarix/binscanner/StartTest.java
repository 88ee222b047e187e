/*
 * A launch lands on the Dashboard with zero counts and the Dashboard title. Each drawer position
 * sets its own action bar title. Position 1 keeps the Dashboard title and shows a toast asking for
 * materials and bin types, since nothing was seeded. Back then opens the drawer and the Home item
 * closes it.
 */
package com.ixdarix.binscanner;

import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixdarix.binscanner.activity.DrawerActivity;
import com.ixdarix.binscanner.fragment.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheDashboardAndTheDrawerSwapsScreens() throws Exception {
        DrawerActivity activity = AppHost.launch();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
        assertEquals("Unexported scans: 0", ScreensTest.text(activity, R.id.textUnexportedScanCount));
        assertEquals("Bin sizes: 0", ScreensTest.text(activity, R.id.textBinSizeCount));
        assertEquals("Materials: 0", ScreensTest.text(activity, R.id.textMaterialCount));
        assertEquals("Dashboard", activity.getSupportActionBar().getTitle());

        // The index of each title is its drawer position.
        String[] titles = {"Dashboard", "Dashboard", "View scans", "Manage scans", "Bin sizes", "Materials", "Settings"};
        for (int position = 0; position < titles.length; position++) {
            AppHost.pick(activity, position);
            assertEquals(titles[position], activity.getSupportActionBar().getTitle());
            if (position == 1) {
                assertEquals("Please add materials and bin types", ShadowToast.getTextOfLatestToast());
            }
        }

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Back opens the drawer rather than finishing the activity; settle lets the drawer finish
        // moving before it is checked.
        activity.onBackPressed();
        AppHost.settle(activity);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));
        // RoboMenuItem stands for the action bar's Home button, which toggles the drawer.
        MenuItem home = new RoboMenuItem(android.R.id.home);
        activity.onOptionsItemSelected(home);
        AppHost.settle(activity);
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));
    }
}
