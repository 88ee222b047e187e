/*
 * Hosts the navigation drawer, shows one fragment at a time in the content frame chosen by drawer
 * position, and runs the export-then-upload flow. onCreate initialises Firebase, the database and
 * API managers, and the drawer, then shows the dashboard on a fresh start. Exporting writes the
 * scans not yet exported as CSV lines into a document the user picked. If the UploadOn preference
 * is set it then starts LoginActivity, and any return from that runs uploadScans, which gets a
 * token for the storage account and hands all scans to DatabaseManager.sendBlob. The blob outcome
 * returns through the PutBlobContract callbacks.
 */
package com.ixdarix.binscanner.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.api.BlobApiManager;
import com.ixdarix.binscanner.api.MobileRestServiceWebApiManager;
import com.ixdarix.binscanner.api.PutBlobContract;
import com.ixdarix.binscanner.api.SendErrorBody;
import com.ixdarix.binscanner.api.SendErrorClient;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.database.SharedPrefStorage;
import com.ixdarix.binscanner.fragment.AddBinSizeFragment;
import com.ixdarix.binscanner.fragment.AddMaterialFragment;
import com.ixdarix.binscanner.fragment.DashboardFragment;
import com.ixdarix.binscanner.fragment.ManageScansFragment;
import com.ixdarix.binscanner.fragment.ScanBinFragment;
import com.ixdarix.binscanner.fragment.SettingsFragment;
import com.ixdarix.binscanner.fragment.ViewScansFragment;
import com.ixdarix.binscanner.helpers.ActivityHelper;
import com.ixdarix.binscanner.helpers.AppHelper;
import com.ixdarix.binscanner.helpers.Constants;
import com.ixdarix.binscanner.helpers.SimpleAlertDialog;
import com.ixdarix.binscanner.exception.UnhandledExceptionHandler;
import com.ixdarix.binscanner.models.Bin;
import com.ixdarix.binscanner.models.BinSize;
import com.ixdarix.binscanner.models.Material;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * selectItem handles position 6 as SETTINGS; EDIT_BIN_TYPES carries the same value and has no case
 * of its own.
 */
public class DrawerActivity extends AppCompatActivity implements PutBlobContract {
    /**
     * Drawer positions: a tapped list index is passed straight to selectItem, so these values must
     * match the order of the entries in R.array.nav_array.
     */
    public static final int ADD_BINS = 1;
    public static final int ADD_BIN_SIZES = 4;
    public static final int ADD_MATERIALS = 5;
    public static final int DASHBOARD = 0;
    public static final int EDIT_BIN_TYPES = 6;
    public static final int EDIT_MATERIALS = 7;
    public static final int MANAGE_SCANS = 3;
    public static final int SETTINGS = 6;
    private static final String TAG = "DrawerActivity";
    public static final int VIEW_BINS = 2;
    private ActionBar actionBar;
    private Activity activity;
    /**
     * Last position selectItem actually showed. It starts at 0 (DASHBOARD) and is the fallback
     * when ADD_BINS is refused.
     */
    private int currentPosition;
    /**
     * Taken from the DatabaseManager singleton in onCreate; used by the export and by the ADD_BINS
     * check.
     */
    private DatabaseManager dm;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private AuthenticationContext mAuthContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private String[] navTitles;
    /**
     * Assigned only in uploadScans and read again inside its token callback.
     */
    SharedPreferences sharedPreferences;
    private CharSequence title;
    private ListView drawerList;
    private CharSequence drawerTitle;
    private LocationManager manager;

    /**
     * Forwards a tap on the drawer list to selectItem, using the list index as the position.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        private DrawerItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DrawerActivity.this.selectItem(position);
        }
    }

    /**
     * Only the opened event does work; slide, state and close events are ignored.
     */
    public class BinScannerDrawerListener implements DrawerLayout.DrawerListener {
        public BinScannerDrawerListener() {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            // The activity field is set in onCreate, before any drawer can open.
            ActivityHelper.hideKeyboard(DrawerActivity.this.activity);
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
        }
    }

    /**
     * CREATE_FILE_REQUEST is the export document the user picked. LOGIN_REQUEST is the return
     * from LoginActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker skips the export. The LOGIN_REQUEST check below is independent of
        // this branch.
        super.onActivityResult(requestCode, resultCode, data);
        // Export of the not yet exported scans as CSV lines into the chosen document
        if (resultCode == RESULT_OK && requestCode == DatabaseManager.CREATE_FILE_REQUEST) {
            try {
                // Read before anything is written; the value decides whether login and upload
                // follow, or the manage-scans screen is shown.
                boolean uploadOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getBoolean("UploadOn", false);
                // With RESULT_OK the picker's intent is expected to carry the document Uri, which
                // is opened in write mode.
                Uri uri = data.getData();
                ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "w");
                FileOutputStream stream = new FileOutputStream(descriptor.getFileDescriptor());
                List<Bin> bins = this.dm.getAllBins();
                List<BinSize> binSizes = this.dm.getAllBinSizes();
                List<Material> materials = this.dm.getAllMaterials();
                // A stored MM_DD_YYYY selects the month-first format. Any other value, including
                // an unset one, gives day-first.
                SimpleDateFormat dateFormat = SharedPrefStorage.getInt(this, "ExportDateFormat") != SharedPrefStorage.MM_DD_YYYY
                        ? new SimpleDateFormat(getString(R.string.export_date_format_dd_mm_yyyy))
                        : new SimpleDateFormat(getString(R.string.export_date_format_mm_dd_yyyy));
                ArrayList<String> lines = new ArrayList<>();
                for (Bin bin : bins) {
                    if (!bin.exported) {
                        // Material and bin size are stored as 1-based ids and looked up by list
                        // position, e.g. material 3 reads materials.get(2). If the positions do
                        // not match the ids, the resulting exception lands in the catch below and
                        // shows a toast.
                        Material material = materials.get(bin.material - 1);
                        BinSize binSize = binSizes.get(bin.binSize - 1);
                        // A null serial becomes an empty field, so the line never contains the
                        // text "null".
                        String serialNumber = bin.serialNumber != null ? bin.serialNumber : "";
                        // Fields in order: account, rfid, size, material name, latitude,
                        // longitude, formatted date, serial, then a trailing comma. A bin with no
                        // serial therefore ends in ",,".
                        String line = bin.account + "," + bin.rfid + "," + binSize.size + "," + material.name + ","
                                + String.valueOf(bin.latitude) + "," + String.valueOf(bin.longitude) + ","
                                + dateFormat.format(bin.date) + "," + serialNumber + ",";
                        Log.d(TAG, line);
                        lines.add(line);
                    }
                }
                // Each line ends in CRLF and is encoded with the platform's default charset.
                Iterator<String> iterator = lines.iterator();
                while (iterator.hasNext()) {
                    stream.write((iterator.next() + "\r\n").getBytes());
                }
                stream.close();
                descriptor.close();
                // Runs only after every line was written. A failure earlier leaves the exported
                // flags unchanged, so the same scans are picked up by the next export.
                this.dm.setExportedForAllScans(true);
                if (uploadOn) {
                    // The return from LoginActivity comes back through the LOGIN_REQUEST branch
                    // below, which starts the upload.
                    startActivityForResult(new Intent(this, LoginActivity.class), DatabaseManager.LOGIN_REQUEST);
                } else {
                    selectItem(MANAGE_SCANS);
                }
            } catch (Exception e) {
                // Failures while opening the document, looking up sizes or materials, or writing
                // all end here, and scans stay not exported.
                Toast.makeText(this, "something went wrong" + e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // Runs whatever the result code, so a cancelled or failed login still reaches uploadScans,
        // which then depends on the stored StorageAccount.
        if (requestCode == DatabaseManager.LOGIN_REQUEST) {
            uploadScans();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The managers are initialised before anything uses them, and the crash handler is
        // installed before the start record is sent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote config may fetch at most once every 20 seconds; settings and XML defaults are
        // applied asynchronously.
        this.mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(20).build());
        this.mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        Application application = getApplication();
        DatabaseManager.init(application);
        MobileRestServiceWebApiManager.init(application);
        BlobApiManager.init(application);
        // Replaces the default handler for uncaught exceptions on every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(getApplicationContext()));
        // An "App Start" record is sent through SendErrorClient; its stack-trace field carries the
        // activity tag.
        SendErrorBody sendErrorBody = new SendErrorBody();
        sendErrorBody.exceptionStackTrace = TAG;
        sendErrorBody.logMessage = "App Start";
        sendErrorBody.logLevel = "Bin Scanner";
        new SendErrorClient(sendErrorBody).sendError();
        this.activity = this;
        // dm is taken from the singleton only after this second init, which uses the activity as
        // context.
        DatabaseManager.init(this);
        this.dm = DatabaseManager.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        // Stores ScannerType as 1 on every start.
        SharedPrefStorage.saveInt("ScannerType", 1, this.activity);
        this.title = getTitle();
        this.drawerTitle = this.title;
        // The index of each title is its drawer position.
        this.navTitles = getResources().getStringArray(R.array.nav_array);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerList = (ListView) findViewById(R.id.left_drawer);
        this.drawerLayout.setDrawerListener(new BinScannerDrawerListener());
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        this.drawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item, this.navTitles));
        this.drawerList.setOnItemClickListener(new DrawerItemClickListener());
        this.manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The home button shows the menu icon, and onOptionsItemSelected toggles the drawer from
        // it.
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);
        // After recreation the fragment manager restores the earlier fragment, so only a fresh
        // start shows the dashboard.
        if (savedInstanceState == null) {
            selectItem(DASHBOARD);
        }
    }

    /**
     * Detaches and reattaches the fragment in the content frame, found by its tag, which rebuilds
     * its view. It does nothing if there is no fragment or no tag, and errors are only printed.
     */
    public void refresh() {
        String currentTag;
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            currentTag = fragment.getTag();
        } else {
            currentTag = null;
        }
        if (fragment != null && currentTag != null) {
            try {
                Fragment frg = getFragmentManager().findFragmentByTag(currentTag);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(frg);
                ft.attach(frg);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back with the drawer closed opens it instead of leaving; the default back handling runs only
     * while the drawer is open.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
            super.onBackPressed();
        } else {
            this.drawerLayout.openDrawer(this.drawerList);
        }
    }

    /**
     * The home icon toggles the drawer; super's result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
                this.drawerLayout.closeDrawer(this.drawerList);
            } else {
                this.drawerLayout.openDrawer(this.drawerList);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes titles to the support action bar, so it needs onCreate to have set actionBar.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.actionBar.setTitle(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the fragment for a position, puts it in the content frame under a tag, checks the
     * drawer item and closes the drawer. Unknown positions return with nothing changed.
     */
    private void selectItem(int position) {
        Fragment fragment;
        String tag;
        switch (position) {
            case DASHBOARD:
                fragment = new DashboardFragment();
                tag = "Dashboard";
                break;
            case ADD_BINS:
                // Scanning needs at least one bin size and one material. Otherwise the last
                // position is shown again, e.g. on VIEW_BINS (2) with no materials, tapping 1
                // reloads ViewScansFragment and the check moves back to 2.
                if (!this.dm.getAllBinSizes().isEmpty() && !this.dm.getAllMaterials().isEmpty()) {
                    fragment = new ScanBinFragment();
                    tag = "AddBins";
                    break;
                } else {
                    Toast.makeText(this.activity, "Please add materials and bin types", Toast.LENGTH_LONG).show();
                    selectItem(this.currentPosition);
                    return;
                }
            case VIEW_BINS:
                fragment = new ViewScansFragment();
                tag = "ViewBins";
                break;
            case MANAGE_SCANS:
                fragment = new ManageScansFragment();
                tag = "ManageScans";
                break;
            case ADD_BIN_SIZES:
                fragment = new AddBinSizeFragment();
                tag = "AddBinSizes";
                break;
            case ADD_MATERIALS:
                fragment = new AddMaterialFragment();
                tag = "AddMaterials";
                break;
            case SETTINGS:
                fragment = new SettingsFragment();
                tag = "Settings";
                break;
            default:
                return;
        }
        // Updated only once a fragment was chosen, so a refused or unknown position never becomes
        // the fallback.
        this.currentPosition = position;
        FragmentManager fragmentManager = getFragmentManager();
        Fragment currFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // Leaving the settings screen saves its account number max length first, even when
        // Settings is selected again. getTag is safe to dereference because every fragment added
        // here has a tag.
        if (currFragment != null && currFragment.getTag().equals("Settings")) {
            ((SettingsFragment) currFragment).saveAccountNumberMaxLength();
        }
        // The tag given here is what refresh and the settings check use to find the fragment.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
        this.drawerList.setItemChecked(position, true);
        this.drawerList.setSelection(position);
        this.drawerLayout.closeDrawer(this.drawerList);
    }

    /**
     * Without a stored StorageAccount it turns upload off, asks the user to log in again and
     * refreshes the screen. Otherwise it requests a token for that account's blob storage resource
     * and passes all bins, sizes and materials to sendBlob. The outcome arrives at onBlobSuccess
     * or onBlobFailure.
     */
    private void uploadScans() {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            this.mAuthContext = new AuthenticationContext(this, Constants.ADLoginAddress, false);
            AppHelper.authContext = this.mAuthContext;
            // A correlation id is set only when it is non-blank; a malformed one makes
            // UUID.fromString throw into the catch below.
            if (!(Constants.CORRELATION_ID == null || Constants.CORRELATION_ID.trim().length() == 0)) {
                this.mAuthContext.setRequestCorrelationId(UUID.fromString(Constants.CORRELATION_ID));
            }
            String storageAccount = this.sharedPreferences.getString("StorageAccount", null);
            if (storageAccount == null) {
                SharedPrefStorage.setUpload(getApplicationContext(), false);
                Toast.makeText(this, "Please login again", Toast.LENGTH_LONG).show();
                refresh();
                return;
            }
            // The resource is built from the storage account name; the login hint is empty.
            this.mAuthContext.acquireToken(this, "https://" + storageAccount + ".blob.core.windows.net", Constants.loginClientId, "http://DatasetBLOB_Login", "", new AuthenticationCallback<AuthenticationResult>() {
                @Override
                public void onSuccess(AuthenticationResult authenticationResult) {
                    // A null or empty token ends the callback silently; nothing is uploaded and no
                    // message is shown.
                    if (authenticationResult != null && authenticationResult.getAccessToken() != null && !authenticationResult.getAccessToken().isEmpty()) {
                        String accessToken = authenticationResult.getAccessToken();
                        Log.d(DrawerActivity.TAG, "Access token acquired");
                        String givenName = authenticationResult.getUserInfo().getGivenName();
                        // StorageAccount is overwritten with the user's given name, the same value
                        // LoginActivity stores, and the new token is saved.
                        DrawerActivity.this.sharedPreferences.edit().putString("StorageAccount", givenName).apply();
                        DrawerActivity.this.sharedPreferences.edit().putString("Token", accessToken).apply();
                        DatabaseManager.init(DrawerActivity.this.getApplication());
                        DatabaseManager dbManager = DatabaseManager.getInstance();
                        List<Bin> bins = dbManager.getAllBins();
                        List<BinSize> binSizes = dbManager.getAllBinSizes();
                        List<Material> materials = dbManager.getAllMaterials();
                        // Sends every stored bin, not only unexported ones; this activity receives
                        // the blob result.
                        dbManager.sendBlob(DrawerActivity.this.getApplication(), accessToken, bins, binSizes, materials, DrawerActivity.this);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A token failure shows the error message in a dialog and leaves all scans
                    // unchanged.
                    SimpleAlertDialog.showAlertDialog(DrawerActivity.this, "Failed to get token", e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every scan uploaded, then returns to the manage-scans screen; exceptions from
     * selectItem are ignored.
     */
    @Override
    public void onBlobSuccess() {
        DatabaseManager.getInstance().setUploadedForAllScans(true);
        Toast.makeText(this, "Upload successful", Toast.LENGTH_SHORT).show();
        try {
            selectItem(MANAGE_SCANS);
        } catch (Exception e) {
        }
    }

    /**
     * The uploaded flags are left unchanged, so the scans still count as not uploaded.
     */
    @Override
    public void onBlobFailure() {
        Toast.makeText(this, "Upload failed", Toast.LENGTH_SHORT).show();
    }
}
