/*
 * Drives a form that records bins: a barcode scan fills the account field, RFID tag reads arriving
 * as local broadcasts fill the RFID field, two spinners pick a material and a bin size loaded from
 * DatabaseManager, and a LocationListener keeps the latest coordinates. onCreateView requests
 * permissions, starts location updates, registers the broadcast receiver and builds the spinners,
 * and onDestroyView releases the updates and the receiver. Pressing Add validates the form, turns
 * a multi-line RFID value into one Bin per tag through createBins and stores each with
 * DatabaseManager.addBin, clearing the form only when the stores report RESULT_ADDED. The
 * listeners, the receiver and the scan callbacks share state through the fragment's fields, which
 * onSaveInstanceState and onActivityCreated carry across recreation.
 */
package com.ixdarix.binscanner.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.database.SharedPrefStorage;
import com.ixdarix.binscanner.helpers.ActivityHelper;
import com.ixdarix.binscanner.helpers.AppHelper;
import com.ixdarix.binscanner.helpers.GPSTracker;
import com.ixdarix.binscanner.models.Bin;
import com.ixdarix.binscanner.models.BinSize;
import com.ixdarix.binscanner.models.Material;
import com.google.zxing.ResultPoint;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements LocationListener itself, so the fragment is the object passed to both
 * requestLocationUpdates and removeUpdates.
 */
public class ScanBinFragment extends Fragment implements LocationListener {

    private Button buttonScanBarcode, buttonAddBin;
    private Spinner spinnerMaterial, spinnerBinSize;
    /**
     * rfid holds one tag, or several joined by newlines in multi-scan mode; rfid and barcode are
     * set back to null after a successful add.
     */
    private String rfid, barcode, serialNumber;
    private EditText editAccount, editRfid, editSerialNumber;
    private BroadcastReceiver resultReceiver;
    private Activity mActivity;
    private GPSTracker gpsTracker;
    private BinSizeAdapter binSizesAdapter;
    private MaterialAdapter materialAdapter;
    private List<BinSize> binSizes;
    private List<Material> materials;
    private DatabaseManager databaseManager;
    /**
     * True while a spinner shows a real entry rather than its trailing placeholder; saved with the
     * instance state so a restore knows whether to keep the saved position.
     */
    private boolean binSizeHasChanged, materialHasChanged;
    /**
     * Ids of the selected Material and BinSize, read from the lists by position in the spinner
     * listeners; Add stores nothing unless both are greater than zero.
     */
    private int material, binSize;
    int rfidScanMode;
    List<String> tags;
    LinearLayout scanBinLinearLayout;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String MATERIAL_POSITION = "material position";
    private static final String BIN_SIZE_POSITION = "bin size position";
    private static final String TAG = "AddBinActivity";
    private static final String MATERIAL_HAS_CHANGED = "material has changed";
    private static final String BIN_SIZE_HAS_CHANGED = "bin size has changed";
    private static final String RFID = "rfid";
    private static final String SERIAL_NUMBER = "SerialNumber";
    private static final String BARCODE = "barcode";
    private static final String LONGITUDE = "Longitude";
    private static final String LATITUDE = "Latitude";
    /**
     * Latest fix from onLocationChanged; 0, 0 means no fix has arrived since creation or since the
     * last successful add.
     */
    protected double longitude;
    protected double latitude;

    /**
     * Set only when the location permission is held in onCreateView, which is why onDestroyView
     * checks it for null before removing updates.
     */
    LocationManager locationManager;

    /**
     * Takes decoded barcodes from an embedded scanner view and applies them as onActivityResult
     * does: the text becomes the barcode and the account, and focus moves on to the RFID field.
     * Null text is ignored and intermediate result points are not used.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            String barcodeString = result.getText();
            if (barcodeString != null) {
                barcode = barcodeString;
                editAccount.setText(barcode);
                editRfid.requestFocus();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Only logs the location permission state; location updates are started in onCreateView, so a
     * permission granted here is used when the view is next created.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int isLocationAllowed = mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            Log.d(TAG, "location permission: " + isLocationAllowed);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_scan_bin, container, false);
        mActivity = getActivity();
        mActivity.setTitle(R.string.scanBins);
        // Below API 23 permissions are granted at install, so the location permission counts as
        // held.
        int gpsPermissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gpsPermissions = mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (gpsPermissions != PackageManager.PERMISSION_GRANTED) {
                // The user's answer arrives later through onRequestPermissionsResult; the re-check
                // below sees the permission only if it is already held at this point.
                ActivityCompat.requestPermissions(mActivity, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 1);
            }
            gpsPermissions = mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            gpsPermissions = PackageManager.PERMISSION_GRANTED;
        }

        // Asks for the camera on API 23 and up when it is not held; it shares request code 1 with
        // the location request, and onRequestPermissionsResult does not tell the two apart.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
        if (gpsPermissions == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // Passing false lets getBestProvider return a fine-accuracy provider even if that
            // provider is currently disabled.
            String bestProvider = locationManager.getBestProvider(criteria, false);
            // minTime 0 ms and minDistance 1 m: a fix is delivered whenever the device moves at
            // least a metre, with no time throttling, and onLocationChanged keeps only the latest
            // one.
            locationManager.requestLocationUpdates(bestProvider, 0, 1 , this);
        }

        // Only warns; the form still works, and a bin saved without a fix gets 0, 0 and a
        // "Location not recorded" toast.
        if (!isGpsEnabled(mActivity.getApplicationContext())) {
            Toast.makeText(mActivity, "GPS not enabled. Please enable to record location.", Toast.LENGTH_SHORT).show();
        }

        buttonScanBarcode = view.findViewById(R.id.buttonScanBarcode);
        buttonAddBin = view.findViewById(R.id.buttonAddBin);
        spinnerMaterial = view.findViewById(R.id.spinnerMaterial);
        spinnerBinSize = view.findViewById(R.id.spinnerBinSize);
        editAccount = view.findViewById(R.id.editAccount);
        editRfid = view.findViewById(R.id.editRfid);
        editSerialNumber = view.findViewById(R.id.editSerialNumber);
        editSerialNumber.setSingleLine();
        spinnerMaterial.setOnItemSelectedListener(new MaterialSelectedListener());
        spinnerBinSize.setOnItemSelectedListener(new BinSizeSelectedListener());
        buttonScanBarcode.setOnClickListener(new ScanBarcodeClickListener());
        buttonAddBin.setOnClickListener(new AddClickListener());
        // Tag reads arrive on this local action; onDestroyView must unregister this same receiver
        // instance.
        resultReceiver = createBroadcastReceiver();
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(resultReceiver, new IntentFilter("com.ixdarix.binscanner.readtag"));
        DatabaseManager.init(mActivity);
        databaseManager = DatabaseManager.getInstance();
        binSizes = new ArrayList<>();
        BinSize binSizeObj;
        // Copied into a fresh list so the placeholder entry can be appended after the stored
        // sizes.
        for (BinSize binSize: databaseManager.getAllBinSizes()) {
            binSizes.add(binSize);
        }
        // The last entry is a placeholder hidden by the adapter's count
        binSizeObj = new BinSize();
        binSizeObj.size = getString(R.string.selectBinSize);
        binSizes.add(binSizeObj);
        binSizesAdapter = new BinSizeAdapter(mActivity, android.R.layout.simple_spinner_item, binSizes);
        spinnerBinSize.setAdapter(binSizesAdapter);
        // getCount hides the placeholder, so it equals the placeholder's index: with 3 stored
        // sizes the list has 4 items, getCount returns 3 and position 3 is the placeholder.
        spinnerBinSize.setSelection(binSizesAdapter.getCount());
        materials = new ArrayList<>();
        for (Material material: databaseManager.getAllMaterials()) {
            materials.add(material);
        }
        // Same placeholder scheme as the bin sizes: the prompt text is the last entry, hidden from
        // the adapter's count.
        Material materialObj = new Material();
        materialObj.name = getString(R.string.selectMaterial);
        materials.add(materialObj);
        materialAdapter = new MaterialAdapter(mActivity, android.R.layout.simple_spinner_item, materials);
        scanBinLinearLayout = view.findViewById(R.id.scanBinLinearLayout);
        spinnerMaterial.setAdapter(materialAdapter);
        spinnerMaterial.setSelection(materialAdapter.getCount());
        // A stored maximum of 0 or less leaves the account field unbounded; setFilters replaces
        // any filters set by the layout.
        int maximumAccountLength = SharedPrefStorage.getInt(getActivity(), "MaximumAccountLength");
        if (maximumAccountLength > 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maximumAccountLength);
            editAccount.setFilters(FilterArray);
        }
        return view;
    }

    /**
     * Releases what onCreateView registered, so a recreated view does not add a second listener
     * and receiver.
     */
    @Override
    public void onDestroyView() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(resultReceiver);
        super.onDestroyView();
    }

    /**
     * Overwrites the stored coordinates on each fix, so Add uses the most recent one; no accuracy
     * or age check is made.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        Log.d(TAG, "longitude " + location.getLongitude());
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    /**
     * Provider status and enable or disable events need no handling here; only fixes are used.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Reads the system location mode, falling back to LOCATION_MODE_OFF when the setting is
     * absent, and logs it before returning it.
     */
    public static int getLocationMode (@NonNull Context context) {
        int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        Log.d(TAG, "getlocation mode = " + locationMode);
        return locationMode;
    }

    /**
     * Checks the GPS provider only, so location available only from the network provider counts as
     * disabled here.
     */
    public boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Makes one Bin per line of the template's rfid, copying every other field, including the same
     * Date object. String.split drops trailing empty strings but keeps inner ones, so "A\n\nB"
     * yields three bins with the middle rfid empty, while "A\nB\n" yields two.
     */
    public List<Bin> createBins(Bin bin) {
        String[] tagArray = bin.rfid.split("\n");
        List<Bin> bins = new ArrayList<>();
        for (String rfid:tagArray) {
            Bin binObj = new Bin();
            binObj.account = bin.account;
            binObj.material = bin.material;
            binObj.binSize = bin.binSize;
            binObj.serialNumber = bin.serialNumber;
            binObj.longitude = bin.longitude;
            binObj.latitude = bin.latitude;
            binObj.date = bin.date;
            binObj.rfid = rfid;
            bins.add(binObj);
        }
        return bins;
    }

    /**
     * Saves the field values and spinner positions with their changed flags, so onActivityCreated
     * can rebuild the selection.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(RFID, rfid);
        outState.putString(SERIAL_NUMBER, serialNumber);
        outState.putString(BARCODE, barcode);
        outState.putInt(BIN_SIZE_POSITION, spinnerBinSize.getSelectedItemPosition());
        outState.putDouble(LONGITUDE, longitude);
        outState.putDouble(LATITUDE, latitude);
        outState.putInt(MATERIAL_POSITION, spinnerMaterial.getSelectedItemPosition());
        outState. putBoolean(BIN_SIZE_HAS_CHANGED, binSizeHasChanged);
        outState. putBoolean(MATERIAL_HAS_CHANGED, materialHasChanged);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreateView, so the spinners and adapters already exist. The saved positions are
     * applied first; then each spinner whose saved flag is false is moved back to its placeholder,
     * and a true flag is copied back into the field.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            serialNumber = savedInstanceState.getString(SERIAL_NUMBER);
            rfid = savedInstanceState.getString(RFID);
            barcode = savedInstanceState.getString(BARCODE);
            longitude = savedInstanceState.getDouble(LONGITUDE);
            latitude = savedInstanceState.getDouble(LATITUDE);
            spinnerBinSize.setSelection(savedInstanceState.getInt(BIN_SIZE_POSITION));
            spinnerMaterial.setSelection(savedInstanceState.getInt(MATERIAL_POSITION));
            if (!savedInstanceState.getBoolean(BIN_SIZE_HAS_CHANGED)) {
                spinnerBinSize.setSelection(binSizesAdapter.getCount());
            } else {
                binSizeHasChanged = true;
            }
            if (!savedInstanceState.getBoolean(MATERIAL_HAS_CHANGED)) {
                spinnerMaterial.setAdapter(materialAdapter);
                spinnerMaterial.setSelection(materialAdapter.getCount());
            } else {
                materialHasChanged = true;
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the receiver for tag reads. The text "PLEASE SCAN AGAIN" marks a failed read: it is
     * shown as a toast and the RFID field is left as it was.
     */
    private BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String rfidText = intent.getStringExtra("rfid");
                if (rfidText.equals("PLEASE SCAN AGAIN")) {
                    Toast.makeText(context, "PLEASE SCAN AGAIN", Toast.LENGTH_SHORT).show();
                    return;
                }
                String editRfidString = editRfid.getText().toString();
                // Read on every broadcast, so a change to the setting applies without recreating
                // the fragment.
                rfidScanMode = SharedPrefStorage.getInt(mActivity, "RFIDScanMode");
                // In multi-scan mode new tags are appended on a new line
                if (editRfidString.isEmpty() || rfidScanMode == SharedPrefStorage.SINGLE) {
                    rfid = rfidText;
                } else {
                    // Example: a field holding "A" and a new read "B" give "A\nB", which Add later
                    // splits into two bins.
                    rfid = editRfidString + "\n" + rfidText;
                }
                // After each read the field text and rfid match; Add reads the field only when
                // rfid is null or empty.
                editRfid.setText(rfid);
                ActivityHelper.hideKeyboard(mActivity);
            }
        };
    }

    /**
     * parseActivityResult returns null for results that did not come from the scanner, and those
     * go to super; a non-null result with null contents means the scan was cancelled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String barcode = result.getContents();
            if (barcode != null) {
                this.barcode = barcode;
                editAccount.setText(barcode);
                editRfid.requestFocus();
            }
            if (result.getContents() == null) {
                Log.d("MainActivity", "Cancelled scan");
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                Log.d("MainActivity", "Scanned");
                Toast.makeText(getActivity(), "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * pos is below parent.getCount() only for real entries, because the adapter's count leaves out
     * the trailing placeholder; choosing the placeholder clears the flag. The id is taken from
     * binSizes by position, the same list the adapter was built on.
     */
    public class BinSizeSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (pos < parent.getCount()) {
                binSizeHasChanged = true;
            } else {
                binSizeHasChanged = false;
            }
            binSize = binSizes.get(pos).id;
            ActivityHelper.hideKeyboard(mActivity);
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }

    /**
     * Same rule as for bin sizes: only positions below the adapter's reduced count are real
     * materials.
     */
    public class MaterialSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            int parentCount = parent.getCount();
            if (pos < parentCount) {
                Log.d(TAG, "material has changed");
                Log.d(TAG, "count is " + parentCount + " pos is " + pos);
                materialHasChanged = true;
            } else {
                materialHasChanged = false;
            }
            material = materials.get(pos).id;
            ActivityHelper.hideKeyboard(mActivity);
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }

    /**
     * Starts the ZXing scan through the fragment, so the result comes back to this fragment's
     * onActivityResult.
     */
    public class ScanBarcodeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            IntentIntegrator.forFragment(ScanBinFragment.this).initiateScan();
        }
    }

    /**
     * Validates, builds and stores the bin. The account-number rule is checked first, then the
     * full set of requirements; when that set fails, the message names the first problem in the
     * order RFID, then material or bin size, then account.
     */
    public class AddClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            String account = editAccount.getText().toString();
            // A value set by a broadcast takes precedence; the field's text is used only when no
            // read has set rfid, which lets a tag be typed in.
            if (rfid == null || rfid.isEmpty()) {
                rfid = editRfid.getText().toString();
            }
            boolean accountMustBeNumber = SharedPrefStorage.getBoolean(getActivity(), "AccountMustBeANumber");
            boolean isInt = AppHelper.tryParseInt(account);
            // When the preference demands a number and AppHelper.tryParseInt returns false,
            // nothing else is checked and nothing is stored.
            if (accountMustBeNumber == true && (isInt == false)) {
                Toast.makeText(mActivity, "Account number must be a number", Toast.LENGTH_SHORT).show();
            } else if (rfid != null && !rfid.equals("PLEASE SCAN AGAIN") && !rfid.isEmpty() && material > 0 && binSize > 0 && (barcode != null || !account.equals(""))) {
                Bin bin = new Bin();
                bin.account = editAccount.getText().toString();
                bin.rfid = rfid;
                bin.material = material;
                bin.binSize = binSize;
                bin.serialNumber = editSerialNumber.getText().toString();
                Log.d(TAG, bin.serialNumber);
                bin.longitude = longitude;
                bin.latitude = latitude;
                // 0, 0 is taken to mean no fix; the bin is still stored with those values.
                if (bin.longitude == 0 && bin.latitude == 0) {
                    Toast.makeText(mActivity, "Location not recorded", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, bin.longitude + ", " + bin.latitude + " is the location");
                }
                bin.date = new Date();
                // Starts empty so the first tag's result is always taken.
                String result = "";
                // The first failing tag's result is kept, so the form stays and the user is told
                // when any tag was not stored.
                if (rfid.contains("\n")) {
                    List<Bin> bins = createBins(bin);
                    for (Bin binObj:bins) {
                        String binResult = databaseManager.addBin(binObj);
                        // Example: results RESULT_ADDED, then a failure text, then RESULT_ADDED
                        // leave the failure text, so the form is not cleared.
                        if (result.isEmpty() || result.equals(DatabaseManager.RESULT_ADDED)) {
                            result = binResult;
                        }
                    }
                } else {
                    result = databaseManager.addBin(bin);
                }
                // Only success resets the fields, returns the spinners to their placeholders and
                // sets the coordinates to 0, 0, so the next bin needs a fresh fix; any other
                // result leaves the entries for correction.
                if (result.equals(DatabaseManager.RESULT_ADDED)) {
                    barcode = null;
                    rfid = null;
                    editAccount.setText(null);
                    editRfid.setText(null);
                    editSerialNumber.setText(null);
                    spinnerBinSize.setSelection(binSizesAdapter.getCount());
                    spinnerMaterial.setSelection(materialAdapter.getCount());
                    latitude = 0;
                    longitude = 0;
                }
                // The text returned by addBin is shown whether or not the store succeeded.
                if (result != null) {
                    Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
                }
            } else if (rfid == null || rfid.isEmpty() || rfid.equals("PLEASE SCAN AGAIN")) {
                Toast.makeText(mActivity, "RFID must be scanned", Toast.LENGTH_SHORT).show();
            } else if (material <= 0 || binSize <= 0) {
                Toast.makeText(mActivity, "Material and bin size must be selected", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "Account must be filled", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Reports one fewer item than the list holds, which hides the trailing placeholder prompt from
     * the dropdown. getView reads binSizes directly, so it can still render the placeholder index
     * that getCount leaves out, and it shows each size text.
     */
    public class BinSizeAdapter extends ArrayAdapter<BinSize> {

        public BinSizeAdapter(Context ctx, int txtViewResourceId, List<BinSize> list) {
            super(ctx, txtViewResourceId, list);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            return count > 0 ? count - 1 : count;
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            View spinnerListItem = super.getView(position, cnvtView, prnt);
            TextView textViewListItem = spinnerListItem.findViewById(android.R.id.text1);
            // setTextSize(float) uses sp units, so 18 scales with the user's font setting.
            textViewListItem.setTextSize(18);
            textViewListItem.setText(binSizes.get(position).size);
            return spinnerListItem;
        }
        @Override
        public TextView getDropDownView(int pos, View cnvtView, ViewGroup prnt) {
            // Built from ArrayAdapter's getView with simple_spinner_item, whose root is a
            // TextView, so the cast holds. getDimension returns pixels, hence COMPLEX_UNIT_PX to
            // avoid scaling twice; the padding is also in pixels.
            TextView dropdownItem = (TextView) super.getView(pos, cnvtView, prnt);
            dropdownItem.setText(binSizes.get(pos).size);
            dropdownItem.setPadding(40, 36, 40, 36);
            dropdownItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.standard_text));
            return dropdownItem;
        }
    }

    /**
     * Same scheme as BinSizeAdapter for the material list: the last entry is hidden, and items
     * show each Material's name.
     */
    public class MaterialAdapter extends ArrayAdapter<Material> {

        public MaterialAdapter(Context ctx, int txtViewResourceId, List<Material> list) {
            super(ctx, txtViewResourceId, list);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            return count > 0 ? count - 1 : count;
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            View spinnerListItem = super.getView(position, cnvtView, prnt);
            TextView textViewListItem = spinnerListItem.findViewById(android.R.id.text1);
            textViewListItem.setTextSize(18);
            textViewListItem.setText(materials.get(position).name);
            return spinnerListItem;
        }

        @Override
        public TextView getDropDownView(int pos, View cnvtView, ViewGroup prnt) {
            TextView dropdownItem = (TextView) super.getView(pos, cnvtView, prnt);
            dropdownItem.setText(materials.get(pos).name);
            dropdownItem.setPadding(40, 36, 40, 36);
            dropdownItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.standard_text));
            return dropdownItem;
        }
    }
}
