/*
 * Drives the RFID reader path under Robolectric. A bonded Bluetooth device is set up on the shadow
 * adapter, and the Dashboard's connect dialog picks it. Bytes written to the shadow socket's input
 * feeder then reach the Scan bins RFID field. The first test covers single and multiple scan
 * modes, the "PLEASE SCAN AGAIN" reply, and the connect and disconnect broadcasts; the second
 * covers a socket that cannot connect. Both rely on AppHost helpers and on BluetoothHelper's
 * static fields.
 */
package com.ixdarix.binscanner;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.ixdarix.binscanner.activity.DrawerActivity;
import com.ixdarix.binscanner.helpers.BluetoothHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Test
    public void tagsFromThePickedReaderReachScanBins() throws Exception {
        BluetoothDevice reader = pairedReader();
        // The feeder is taken before launch; every connection to this reader gets this socket, so
        // bytes written here arrive as reader input.
        OutputStream tags = shadowOf(reader.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
        DrawerActivity activity = AppHost.launch();
        AppHost.seed();
        pick(activity);
        // The connection is made asynchronously, so the test polls until BluetoothHelper reports
        // it is listening before checking which device it chose.
        AppHost.await(() -> BluetoothHelper.listening);
        assertEquals(reader, BluetoothHelper.sCurrentDevice);
        // The Dashboard's status text follows the ACL broadcast, not the socket, so the broadcast
        // is sent by hand and the main looper drained.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals("Reader connected", ScreensTest.text(activity, R.id.textDeviceConnected));

        AppHost.pick(activity, 1);
        read(activity, tags, "TAG1\r\n", "TAG1");
        // Blank lines and spaces around a tag are dropped, so this input leaves just TAG2 in the
        // field.
        read(activity, tags, "\r\n  TAG2 \r\n", "TAG2");
        // This reply is shown as a toast and leaves the field as it was, still TAG2.
        tags.write("PLEASE SCAN AGAIN\r\n".getBytes(StandardCharsets.US_ASCII));
        AppHost.await(() -> "PLEASE SCAN AGAIN".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("TAG2", ScreensTest.text(activity, R.id.editRfid));

        AppHost.pick(activity, 0);
        // Multiple mode is switched on from the Dashboard, which is why the test leaves Scan bins
        // and comes back.
        activity.findViewById(R.id.multipleRFIDs).performClick();
        AppHost.pick(activity, 1);
        read(activity, tags, "TAG3\r\n", "TAG3");
        // In multiple mode a new tag is appended on its own line instead of replacing the field.
        read(activity, tags, "TAG4\r\n", "TAG3\nTAG4");

        AppHost.pick(activity, 0);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals("Reader not connected", ScreensTest.text(activity, R.id.textDeviceConnected));
        // A disconnect broadcast also clears the listening flag, not only the status text.
        assertFalse(BluetoothHelper.listening);
        tags.close();
    }

    @Test
    public void aFailedConnectIsToldToTheUser() throws Exception {
        // The reader is out of reach: its socket will not connect.
        pairedReader().createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        DrawerActivity activity = AppHost.launch();
        pick(activity);
        // The failure is reported asynchronously, so the test waits for the toast text.
        AppHost.await(() -> "Could not connect to the reader".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BluetoothHelper.listening);
    }

    /**
     * The host's paired reader; its RFCOMM socket is the one every connection to it gets.
     */
    private static BluetoothDevice pairedReader() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(reader).setName("RFID Reader");
        // Making this the only bonded device gives the connect dialog exactly one row, which pick
        // checks.
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        return reader;
    }

    /**
     * Picks the reader in the Dashboard's "Connect device" dialog.
     */
    private static void pick(DrawerActivity activity) {
        activity.findViewById(R.id.buttonConnectDevice).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        ListView devices = dialog.getView().findViewById(R.id.standardListView);
        assertEquals(Collections.singletonList("RFID Reader"), ScreensTest.rows(devices));
        // Clicking row 0 with a null view is enough to fire the list's item-click listener, which
        // starts connecting.
        devices.performItemClick(null, 0, 0);
    }

    /**
     * Writes the raw ASCII bytes and polls until the RFID field equals the expected text, since
     * the reader input arrives off the main thread.
     */
    private static void read(DrawerActivity activity, OutputStream tags, String sent, String field) throws Exception {
        tags.write(sent.getBytes(StandardCharsets.US_ASCII));
        tags.flush();
        AppHost.await(() -> field.equals(ScreensTest.text(activity, R.id.editRfid)));
    }
}
