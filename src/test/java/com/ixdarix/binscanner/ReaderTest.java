package com.ixdarix.binscanner;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Test
    public void tagsFromThePickedReaderReachScanBins() throws Exception {
        // The host's paired reader and the RFCOMM socket it answers on.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(reader).setName("RFID Reader");
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        OutputStream tags = shadowOf(reader.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();

        DrawerActivity activity = AppHost.launch();
        AppHost.seed();
        activity.findViewById(R.id.buttonConnectDevice).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        ListView devices = dialog.getView().findViewById(R.id.standardListView);
        assertEquals(Collections.singletonList("RFID Reader"), ScreensTest.rows(devices));
        devices.performItemClick(null, 0, 0);
        AppHost.await(() -> BluetoothHelper.listening);
        assertEquals(reader, BluetoothHelper.sCurrentDevice);

        AppHost.pick(activity, 1);
        read(activity, tags, "TAG1\r\n", "TAG1");
        read(activity, tags, "\r\n  TAG2 \r\n", "TAG2");
        tags.write("PLEASE SCAN AGAIN\r\n".getBytes(StandardCharsets.US_ASCII));
        AppHost.await(() -> "PLEASE SCAN AGAIN".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("TAG2", ScreensTest.text(activity, R.id.editRfid));

        AppHost.pick(activity, 0);
        activity.findViewById(R.id.multipleRFIDs).performClick();
        AppHost.pick(activity, 1);
        read(activity, tags, "TAG3\r\n", "TAG3");
        read(activity, tags, "TAG4\r\n", "TAG3\nTAG4");
        BluetoothHelper.listening = false;
        tags.close();
    }

    private static void read(DrawerActivity activity, OutputStream tags, String sent, String field) throws Exception {
        tags.write(sent.getBytes(StandardCharsets.US_ASCII));
        tags.flush();
        AppHost.await(() -> field.equals(ScreensTest.text(activity, R.id.editRfid)));
    }
}
