package com.ixdarix.binscanner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.ixdarix.binscanner.activity.DrawerActivity;
import com.ixdarix.binscanner.api.MobileRestServiceWebApiManager;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.fragment.DashboardFragment;
import com.ixdarix.binscanner.helpers.BluetoothHelper;
import com.ixdarix.binscanner.models.Bin;
import com.ixdarix.binscanner.models.BinSize;
import com.ixdarix.binscanner.models.Material;
import com.microsoft.aad.adal.AuthenticationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.ServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a launch: what a device gives the app (permissions, Firebase's start, a
 * fresh process) and the service stand-ins.
 */
public final class AppHost {
    /**
     * The default uncaught exception handler a device has in place before the app starts.
     */
    public static final List<Throwable> crashes = new ArrayList<>();

    static {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Retrofit hands its callbacks to the main thread when it finds itself on a device's VM,
        // and to OkHttp's threads on any other: let it find the device it stands on.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private AppHost() {
    }

    public static DrawerActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        ServiceStandIn.start();
        ServiceStandIn.clear();
        // A new process: the app's singletons start empty.
        forget(DatabaseManager.class, "instance");
        forget(MobileRestServiceWebApiManager.class, "instance");
        forget(LocalBroadcastManager.class, "mInstance");
        DashboardFragment.isDeviceConnected = false;
        BluetoothHelper.listening = false;
        AuthenticationContext.setAccount(null);
        return Robolectric.buildActivity(DrawerActivity.class).setup().get();
    }

    /**
     * What a user has set up before scanning: bin sizes "120" and "240" (ids 1, 2) and materials
     * "Paper" and "Glass" (ids 1, 2).
     */
    public static DatabaseManager seed() {
        DatabaseManager db = DatabaseManager.getInstance();
        for (String name : new String[]{"120", "240"}) {
            BinSize size = new BinSize();
            size.size = name;
            db.addBinSize(size);
        }
        for (String name : new String[]{"Paper", "Glass"}) {
            Material material = new Material();
            material.name = name;
            db.addMaterial(material);
        }
        return db;
    }

    /**
     * A scan as Scan bins stores it.
     */
    public static Bin scan(String account, String rfid, int material, int binSize, Date date) {
        Bin bin = new Bin();
        bin.account = account;
        bin.rfid = rfid;
        bin.material = material;
        bin.binSize = binSize;
        bin.date = date;
        DatabaseManager.getInstance().addBin(bin);
        return bin;
    }

    /**
     * Picks a drawer entry as the user does and lets the screen change.
     */
    public static Fragment pick(DrawerActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Taps Manage scans' "Export scans" and picks the given file in the document picker.
     */
    public static void export(DrawerActivity activity, File file) {
        pick(activity, 3);
        activity.findViewById(R.id.buttonExportScans).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the frames of an animation, such as the drawer's slide, which move only as the screen
     * is drawn.
     */
    public static void settle(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Waits for work on other threads (OkHttp's, the reader's), running the main looper meanwhile.
     */
    public static void await(BooleanSupplier done) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
