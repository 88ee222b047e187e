/*
 * Exercises the main screens through DrawerActivity under Robolectric, using AppHost to launch,
 * seed data and switch drawer positions. The tests check Dashboard counts and saved radio choices,
 * and adding and renaming bin sizes and materials. They also cover saving bins with a GPS fix, a
 * single listener after reopening Scan bins, validation order, and a barcode result filling the
 * account. fill, rows and text are package-level helpers that the other screen tests use too.
 */
package com.ixdarix.binscanner;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.client.android.Intents;
import com.ixdarix.binscanner.activity.DrawerActivity;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.database.SharedPrefStorage;
import com.ixdarix.binscanner.models.Bin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dashboard, bin sizes, materials and scan bins, used from the drawer as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void dashboardCountsAndKeepsTheReaderRadios() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.seed();
        // Two scans on top of the seeded two bin sizes and two materials make each Dashboard count
        // 2.
        AppHost.scan("1", "A", 1, 1, new Date());
        AppHost.scan("2", "B", 1, 1, new Date());
        AppHost.pick(activity, 0);
        assertEquals("Unexported scans: 2", text(activity, R.id.textUnexportedScanCount));
        assertEquals("Bin sizes: 2", text(activity, R.id.textBinSizeCount));
        assertEquals("Materials: 2", text(activity, R.id.textMaterialCount));
        assertEquals("Version: 1.0", text(activity, R.id.textVersionName));
        assertEquals("Reader not connected", text(activity, R.id.textDeviceConnected));

        activity.findViewById(R.id.multipleRFIDs).performClick();
        activity.findViewById(R.id.readerFixActivated).performClick();
        // Leaving for Materials and coming back makes the checks read what the Dashboard restores,
        // not the views just clicked.
        AppHost.pick(activity, 5);
        AppHost.pick(activity, 0);
        assertTrue(((RadioButton) activity.findViewById(R.id.multipleRFIDs)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.readerFixActivated)).isChecked());
        assertEquals(SharedPrefStorage.MULTIPLE, SharedPrefStorage.getInt(activity, SharedPrefStorage.RFID_SCAN_MODE));
        assertEquals(SharedPrefStorage.ACTIVATED, SharedPrefStorage.getInt(activity, SharedPrefStorage.READER_FIX_STATE));
    }

    @Test
    public void binSizesAreAddedAndRenamed() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.pick(activity, 4);
        EditText renamed = addAndRename(activity, R.id.editDescription, R.id.buttonAddBinSize, R.id.binSizeListView);
        // Bin sizes uses a number input in the rename dialog, while Materials uses plain text.
        assertEquals(InputType.TYPE_CLASS_NUMBER, renamed.getInputType());
        // get(1) is the second stored row, the renamed one, since rows keep their insertion order:
        // first, new, third.
        assertEquals("new", DatabaseManager.getInstance().getAllBinSizes().get(1).size);
    }

    @Test
    public void materialsAreAddedAndRenamedAsText() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.pick(activity, 5);
        EditText renamed = addAndRename(activity, R.id.editName, R.id.buttonAddMaterial, R.id.materialListView);
        assertEquals(InputType.TYPE_CLASS_TEXT, renamed.getInputType());
        assertEquals("new", DatabaseManager.getInstance().getAllMaterials().get(1).name);
    }

    /**
     * Adds "first" and "second" (and empty text, which adds nothing), renames the second row to
     * "new" in the edit dialog, then adds "third"; returns the dialog's text field.
     */
    private static EditText addAndRename(DrawerActivity activity, int editId, int addId, int listId) {
        ListView list = activity.findViewById(listId);
        // The empty name sits between two real ones to show an empty add stores nothing and does
        // not stop later adds.
        for (String name : new String[]{"first", "", "second"}) {
            ((EditText) activity.findViewById(editId)).setText(name);
            activity.findViewById(addId).performClick();
        }
        assertEquals(Arrays.asList("first", "second"), rows(list));

        // Clicking position 1 opens the edit dialog for the second row; the looper must run before
        // the dialog can be found by its tag.
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        EditText value = dialog.getView().findViewById(R.id.editValue);
        value.setText("new");
        dialog.getView().findViewById(R.id.buttonChangeValue).performClick();
        // The looper runs again so the list shows the renamed row before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("first", "new"), rows(list));

        ((EditText) activity.findViewById(editId)).setText("third");
        activity.findViewById(addId).performClick();
        assertEquals(Arrays.asList("first", "new", "third"), rows(list));
        return value;
    }

    @Test
    public void scanBinsStoresOneBinPerTagAndResetsTheForm() throws Exception {
        DrawerActivity activity = AppHost.launch();
        DatabaseManager db = AppHost.seed();
        AppHost.pick(activity, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.35);
        fix.setLongitude(-6.26);
        // Simulating a GPS fix feeds the screen's location listener; the saved bin carries these
        // coordinates.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);

        fill(activity, "12345", "TAG1", 2, 1);
        assertEquals("Scan successful", ShadowToast.getTextOfLatestToast());
        Bin bin = db.getAllBins().get(0);
        assertEquals(Arrays.asList("12345", "TAG1", 2, 1, 53.35, -6.26),
                Arrays.asList(bin.account, bin.rfid, bin.material, bin.binSize, bin.latitude, bin.longitude));
        assertEquals("", text(activity, R.id.editAccount));
        assertEquals("", text(activity, R.id.editRfid));
        Spinner material = activity.findViewById(R.id.spinnerMaterial);
        // After a save the form reset leaves the material spinner at a position equal to its item
        // count, one past its last index.
        assertEquals(material.getAdapter().getCount(), material.getSelectedItemPosition());

        // Two tags on separate lines give two bins that share the account, material and bin size.
        fill(activity, "777", "TAG2\nTAG3", 1, 2);
        List<Bin> bins = db.getAllBins();
        assertEquals(3, bins.size());
        // The bins saved after the reset have latitude 0.0, not the earlier fix.
        assertEquals(Arrays.asList("TAG2", "777", 0.0), Arrays.asList(bins.get(1).rfid, bins.get(1).account, bins.get(1).latitude));
        assertEquals("TAG3", bins.get(2).rfid);
    }

    @Test
    public void scanBinsLeftAndReopenedListensOnce() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.seed();
        AppHost.pick(activity, 1);
        AppHost.pick(activity, 0);
        AppHost.pick(activity, 1);
        // Opening Scan bins twice must leave one location listener; the toast count below checks
        // the same for the tag receiver.
        assertEquals(1, shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());
        int toasts = ShadowToast.shownToastCount();
        // sendBroadcastSync delivers at once, so the toast count can be read without running the
        // looper.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent("com.ixdarix.binscanner.readtag").putExtra("rfid", "PLEASE SCAN AGAIN"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void scanBinsValidatesInOrder() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.seed();
        AppHost.pick(activity, 1);
        // Each call fills one more field, showing the checks run in order: RFID, then material and
        // bin size together, then account.
        fill(activity, "", "", -1, -1);
        assertEquals("RFID must be scanned", ShadowToast.getTextOfLatestToast());
        fill(activity, "", "TAG1", -1, -1);
        assertEquals("Material and bin size must be selected", ShadowToast.getTextOfLatestToast());
        fill(activity, "", "TAG1", 1, -1);
        assertEquals("Material and bin size must be selected", ShadowToast.getTextOfLatestToast());
        fill(activity, "", "TAG1", 1, 1);
        assertEquals("Account must be filled", ShadowToast.getTextOfLatestToast());
        // Every attempt above failed a check, so nothing was saved.
        assertTrue(DatabaseManager.getInstance().getAllBins().isEmpty());
    }

    @Test
    public void aBarcodeScanFillsTheAccount() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.seed();
        AppHost.pick(activity, 1);
        activity.findViewById(R.id.buttonScanBarcode).performClick();
        // The scan button starts a scanner activity for a result; the test answers that request
        // with a RESULT extra instead of running a scanner.
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "4455667788"));
        ShadowLooper.idleMainLooper();
        assertEquals("4455667788", text(activity, R.id.editAccount));
    }

    /**
     * Fills Scan bins and taps Add; a material or size id below 1 leaves its spinner as it is.
     */
    static void fill(DrawerActivity activity, String account, String rfid, int material, int binSize) {
        ((EditText) activity.findViewById(R.id.editAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.editRfid)).setText(rfid);
        // Ids start at 1 and spinner positions at 0, so material 2 selects position 1, the second
        // item.
        if (material > 0) {
            ((Spinner) activity.findViewById(R.id.spinnerMaterial)).setSelection(material - 1);
        }
        if (binSize > 0) {
            ((Spinner) activity.findViewById(R.id.spinnerBinSize)).setSelection(binSize - 1);
        }
        // The looper runs before Add so the spinners' selection listeners have fired, and again
        // after so the save and its toast finish.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.buttonAddBin).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds each row's view from the adapter and reads its text, so it works even if the list was
     * never laid out; each row view must be a TextView.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
