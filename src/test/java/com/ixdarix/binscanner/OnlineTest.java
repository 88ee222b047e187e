/*
 * Covers sign-in, upload and error reports against ServiceStandIn, which AppHost.launch starts and
 * clears. Whether sign-in succeeds depends on AuthenticationContext.setAccount: with an account
 * set, signIn gives 1, and with null it gives 0. signIn plays the system's part: it runs the
 * LoginActivity the app started, hands its result back, and runs the main looper. AppHost.await
 * waits for results that arrive from other threads.
 */
package com.ixdarix.binscanner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Switch;

import com.google.gson.Gson;
import com.ixdarix.binscanner.activity.DrawerActivity;
import com.ixdarix.binscanner.activity.LoginActivity;
import com.ixdarix.binscanner.api.SendErrorBody;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.database.SharedPrefStorage;
import com.ixdarix.binscanner.models.Bin;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.ServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, upload and error reports, through the stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * The storage account name. It appears in the stored preferences and at the start of every
     * blob path.
     */
    private static final String ACCOUNT = System.getProperty("standin.account");

    /**
     * With an account set, turning the switch on starts sign-in with request code 1. A second tap
     * turns upload off without signing in. With no account, the tap ends in result 0 and a "Login
     * failed" toast.
     */
    @Test
    public void theUploadSwitchSignsInAndOut() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.pick(activity, 3);
        AuthenticationContext.setAccount(new AuthenticationResult("token-1", new UserInfo("a-b-c", ACCOUNT)));
        activity.findViewById(R.id.uploadSwitch).performClick();
        assertEquals(1, signIn(activity, 1));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Comparing the whole map means these five entries are all that is stored. The user id
        // "a-b-c" is stored with underscores as "a_b_c".
        assertEquals(Map.of("ScannerType", 1, "UserID", "a_b_c", "Token", "token-1", "StorageAccount", ACCOUNT, "UploadOn", true), prefs.getAll());
        assertTrue(((Switch) activity.findViewById(R.id.uploadSwitch)).isChecked());

        activity.findViewById(R.id.uploadSwitch).performClick();
        assertFalse(SharedPrefStorage.getBoolean(activity, SharedPrefStorage.UPLOAD_ON));

        AuthenticationContext.setAccount(null);
        activity.findViewById(R.id.uploadSwitch).performClick();
        assertEquals(0, signIn(activity, 1));
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With upload on, an export goes on to sign-in with request code 2 and then to the upload.
     * With no container, the upload fails and no scan is marked uploaded. Once the container
     * exists, the same scans are reset, exported again, uploaded, and every scan is marked
     * uploaded.
     */
    @Test
    public void anExportGoesOnToSignInAndUpload() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.seed();
        AppHost.scan("111", "A", 1, 2, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-11-30 08:09:10"));
        AppHost.scan("222", "B", 2, 1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 23:00:00"));
        AuthenticationContext.setAccount(new AuthenticationResult("token-2", new UserInfo("u", ACCOUNT)));
        SharedPrefStorage.setUpload(activity, true);

        // The container does not exist: the service refuses the blob.
        AppHost.export(activity, File.createTempFile("scans", ".csv"));
        signIn(activity, 2);
        // The upload's reply arrives through OkHttp, so the test waits for the toast while the
        // main looper keeps running.
        AppHost.await(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DatabaseManager.getInstance().getAllBins().get(0).uploaded);

        ServiceStandIn.containers.add(ACCOUNT + "/scanfileslive");
        AppHost.pick(activity, 3);
        activity.findViewById(R.id.buttonSetScansAsUnexported).performClick();
        AppHost.export(activity, File.createTempFile("scans", ".csv"));
        signIn(activity, 2);
        AppHost.await(() -> "Upload successful".equals(ShadowToast.getTextOfLatestToast()));
        // The blob name uses the date of the upload, not of the scans, so today's yyyyMMdd is used
        // to find it.
        String name = ACCOUNT + "/scanfileslive/scan_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        Map.Entry<String, String> blob = ServiceStandIn.blobs.entrySet().stream()
                .filter(e -> e.getKey().startsWith(name) && e.getKey().endsWith(".csv")).findFirst().get();
        // This is the same text as the exported file, except that the last line has no CRLF.
        assertEquals("111,A,240,Paper,0.0,0.0,30/11/2026 08:09:10,,\r\n222,B,120,Glass,0.0,0.0,01/12/2026 23:00:00,,", blob.getValue());
        // The authorization header is recorded under the blob key plus "#authorization", and it
        // carries "Bearer " followed by the token from sign-in.
        assertEquals("Bearer token-2", ServiceStandIn.blobs.get(blob.getKey() + "#authorization"));
        for (Bin bin : DatabaseManager.getInstance().getAllBins()) {
            assertTrue(bin.uploaded);
        }
        assertEquals("Manage scans", activity.getSupportActionBar().getTitle());
    }

    /**
     * On launch, the app sends an "App Start" report whose JSON parses as SendErrorBody. An
     * uncaught exception on another thread then writes a crash file and still reaches the handler
     * AppHost installed.
     */
    @Test
    public void errorReportsAndCrashFilesAreWritten() throws Exception {
        DrawerActivity activity = AppHost.launch();
        AppHost.await(() -> ServiceStandIn.errorReports.stream().anyMatch(r -> r.contains("App Start")));
        String sent = ServiceStandIn.errorReports.stream().filter(r -> r.contains("App Start")).findFirst().get();
        SendErrorBody report = new Gson().fromJson(sent, SendErrorBody.class);
        assertEquals(List.of("App Start", "DrawerActivity", "Bin Scanner"), List.of(report.logMessage, report.exceptionStackTrace, report.logLevel));

        IllegalStateException crash = new IllegalStateException("reader gone");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();
        // This holds only if the app's crash handler passes the exception on to the handler
        // AppHost installed.
        assertTrue(AppHost.crashes.contains(crash));
        File[] files = new File(Environment.getExternalStorageDirectory(), "DomesticMobileApp").listFiles();
        // Exactly one crash file is expected, with the message on its own CRLF-bounded line and
        // the exception's class name.
        assertEquals(1, files.length);
        String written = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("\r\nreader gone\r\n") && written.contains("IllegalStateException"));
    }

    /**
     * Runs the LoginActivity that the app started for the given request, as the system does, and
     * hands its result back; returns that result.
     */
    private static int signIn(DrawerActivity activity, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, so bits set above them do not affect the match.
        assertEquals(requestCode, started.requestCode & 0xffff);
        // LoginActivity finishes during setup, so its result code can be read at once.
        Activity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        assertTrue(login.isFinishing());
        int result = shadowOf(login).getResultCode();
        // The result goes back with an empty data Intent, and then the looper runs the app's
        // handling of it.
        shadowOf(activity).receiveResult(started.intent, result, new Intent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return result;
    }
}
