/*
 * Shows the app's dashboard: counts read from the database (unexported scans, bin sizes,
 * materials), the version string, the Bluetooth reader's connection status, and two radio groups
 * for the RFID scan mode and reader fix state, which are stored through SharedPrefStorage.
 * Connection status is kept in the static isDeviceConnected flag and updated by a broadcast
 * receiver listening for ACL connect and disconnect events. Each time the fragment resumes, it
 * rebuilds the static deviceMap from the adapter's bonded devices. The connect button opens
 * PairedDeviceDialogFragment and the pair button opens the system Bluetooth settings. onCreateView
 * must run before onResume, because it sets activity, receiver and both filters, which onResume
 * uses.
 */
package com.ixdarix.binscanner.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.database.SharedPrefStorage;
import com.ixdarix.binscanner.helpers.BluetoothHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DashboardFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "Dashboard";
	private Activity activity;
	/**
	 * Static, so the value outlives any single fragment instance and a recreated dashboard shows
	 * the last status the receiver saw, not a fresh disconnected state.
	 */
	public static boolean isDeviceConnected = false;
	private TextView textDeviceConnected;
	private Button scanBtn;
	private TextView formatTxt, contentTxt, tagTxt;
	private BroadcastReceiver receiver;
	private IntentFilter filter, filter2;
	private BluetoothHelper bt;
	private List<BluetoothDevice> deviceList;
	private List<String> deviceStringList;
	private TextView title;
	private BluetoothDevice mDevice = null;
	private TextView textBinSizeCount;
	private TextView textMaterialCount;
	private TextView textVersion;
	public RadioGroup rfidScanModeRadioGroup;
	public RadioButton singleRFID;
	public RadioButton multipleRFIDs;
	public RadioGroup readerFixStateRadioGroup;
	public RadioButton readerFixActivated;
	public RadioButton readerFixDeactivated;

	/**
	 * Stores the same keys and values as onCheckedChanged. The isChecked guard means a view that
	 * is not checked after the click writes nothing.
	 */
	public void onRadioButtonClicked(View view){
		boolean checkedAttribute = ((RadioButton) view).isChecked();

		switch (view.getId()) {
			case R.id.singleRFID:
				if (checkedAttribute) {
					SharedPrefStorage.saveInt("RFIDScanMode", SharedPrefStorage.SINGLE, activity);
				}
				break;
			case R.id.multipleRFIDs:
				if (checkedAttribute) {
					SharedPrefStorage.saveInt("RFIDScanMode", SharedPrefStorage.MULTIPLE, activity);
				}
				break;
			case R.id.readerFixActivated:
				if (checkedAttribute) {
					SharedPrefStorage.saveInt("ReaderFixState", SharedPrefStorage.ACTIVATED, activity);
				}
				break;
			case R.id.readerFixDeactivated:
				if (checkedAttribute) {
					SharedPrefStorage.saveInt("ReaderFixState", SharedPrefStorage.DEACTIVATED, activity);
				}
				break;
			default:
				break;
		}
	}

	private Set<BluetoothDevice> pairedDevices;
	// Get the default adapter
	private static BluetoothAdapter bluetoothAdapter;
	private final static String OPTION_PAIR_NEW_DEVICE = "Pair a new device";
	private final static String OPTION_SELECT_DEVICE = "Select rfid reader from paired devices";

	private static UUID MY_UUID;
	/**
	 * Public and static, keyed by device name and filled in bonded-set iteration order. Two bonded
	 * devices with the same name share one key, so the later one replaces the earlier.
	 */
	public static LinkedHashMap<String, BluetoothDevice> deviceMap;

	public DashboardFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
		rfidScanModeRadioGroup = (RadioGroup) rootView.findViewById(R.id.rfidScanMode);
		singleRFID = (RadioButton) rootView.findViewById(R.id.singleRFID);
		multipleRFIDs = (RadioButton) rootView.findViewById(R.id.multipleRFIDs);
		readerFixStateRadioGroup = (RadioGroup) rootView.findViewById(R.id.readerFixState);
		readerFixActivated = (RadioButton) rootView.findViewById(R.id.readerFixActivated);
		readerFixDeactivated = (RadioButton) rootView.findViewById(R.id.readerFixDeactivated);
		activity = getActivity();
		activity.setTitle(R.string.dashboard);

		// Any stored value other than SINGLE, whatever getInt returns for a missing key included,
		// checks the multiple-RFID button.
		if (SharedPrefStorage.getInt(activity, "RFIDScanMode") == SharedPrefStorage.SINGLE) {
			singleRFID.setChecked(true);
		} else {
			multipleRFIDs.setChecked(true);
		}
		// The listener is attached only after the initial button is checked, so restoring the
		// saved state does not fire onCheckedChanged and rewrite the preference.
		rfidScanModeRadioGroup.setOnCheckedChangeListener(this);

		if (SharedPrefStorage.getInt(activity, "ReaderFixState") == SharedPrefStorage.ACTIVATED) {
			readerFixActivated.setChecked(true);
		} else {
			readerFixDeactivated.setChecked(true);
		}
		readerFixStateRadioGroup.setOnCheckedChangeListener(this);

		// Initialize database singleton instance
		DatabaseManager.init(activity);
		// init must come before getInstance so the singleton has the activity context before the
		// counts below are queried.
		DatabaseManager db = DatabaseManager.getInstance();

		// Get singleton instance of bluetooth helper
		bt = BluetoothHelper.getInstance();

		// Get the buttons
		Button buttonConnectDevice = (Button) rootView.findViewById(R.id.buttonConnectDevice);
		Button buttonPairDevice = (Button) rootView.findViewById(R.id.buttonPairDevice);

		// Add button listeners
		buttonConnectDevice.setOnClickListener(this);
		buttonPairDevice.setOnClickListener(this);

		//get the default shared preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
				this.getActivity().getApplicationContext());
		//get if we're uploading data
		boolean uploadOn = preferences.getBoolean("UploadOn", false);
		//get how many unexported scans we have
		int unexportedScanCount = db.getScanCount(false, uploadOn);
		int binSizeCount = db.getAllBinSizes().size();
		int materialCount = db.getAllMaterials().size();

		//get the textviews
		TextView textViewUnexportedScans = (TextView) rootView.findViewById(R.id.textUnexportedScanCount);
		textBinSizeCount = (TextView) rootView.findViewById(R.id.textBinSizeCount);
		textMaterialCount = (TextView) rootView.findViewById(R.id.textMaterialCount);
		textDeviceConnected = (TextView) rootView.findViewById(R.id.textDeviceConnected);
		textVersion = (TextView) rootView.findViewById(R.id.textVersionName);
		//set the text on the textviews
		textViewUnexportedScans.setText(this.getString(R.string.unexportedScans) + ": " + unexportedScanCount);
		textBinSizeCount.setText(this.getString(R.string.binSizes) + ": " + binSizeCount);
		textMaterialCount.setText(this.getString(R.string.materials) + ": " + materialCount);
		textVersion.setText(this.getString(R.string.version) + ": " + this.getString(R.string.versionName));

		if (isDeviceConnected) {
			textDeviceConnected.setText(R.string.deviceIsConnected);
		} else {
			textDeviceConnected.setText(R.string.pleaseConnectDevice);
		}

		// Registered without a handler, so onReceive runs on the main thread and can set
		// textDeviceConnected directly. A disconnect also clears BluetoothHelper.listening, so the
		// shared helper sees the link as gone.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) throws NullPointerException, IllegalArgumentException {
				String action = intent.getAction();
				if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
					isDeviceConnected = false;
					BluetoothHelper.listening = false;
					bt.showToastOnUiThread("Device disconnected", activity);
					textDeviceConnected.setText(R.string.pleaseConnectDevice);
				}

				if (action.equals(BluetoothDevice.ACTION_FOUND)) {
					bt.showToastOnUiThread("Device found", activity);
				}
				if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
					bt.showToastOnUiThread("Device connected", activity);
					isDeviceConnected = true;
					textDeviceConnected.setText(R.string.deviceIsConnected);
				}

			}

		};
		// Each action gets its own filter and registration with the same receiver, and onResume
		// registers both again using these stored filters.
		filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		activity.registerReceiver(receiver, filter);
		filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		activity.registerReceiver(receiver, filter2);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.registerReceiver(receiver, filter);
		activity.registerReceiver(receiver, filter2);

		//Get an instance of the bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// On a device with no Bluetooth adapter the hosting activity is closed, and the method
		// returns before getBondedDevices would be called on null.
		if (bluetoothAdapter == null) {
			activity.finish();
			return;
		}

		// Get a set of currently paired devices
		pairedDevices = bluetoothAdapter.getBondedDevices();
		// Create maps and lists used to implement pairing
		deviceMap = new LinkedHashMap<String, BluetoothDevice>();
		deviceStringList = new ArrayList<String>();
		deviceList = new ArrayList<BluetoothDevice>();

		setupPairedDeviceScreen();

		if (pairedDevices.size() > 0) {
			if (BluetoothHelper.sCurrentDevice == null) {
				Log.d(TAG, "package already installed");
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregister the broadcast listener
		activity.unregisterReceiver(receiver);
	}

	/**
	 * Fills deviceMap, deviceStringList and deviceList from pairedDevices and expects onResume to
	 * have created all three first. Example: two distinct bonded devices both named "ReaderA" give
	 * one map entry, two name strings and two deviceList entries. The contains check only stops
	 * the same device object from being added twice.
	 */
	private void setupPairedDeviceScreen() {
		// If there are paired devices

		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				String deviceName = device.getName();
				// Map the device name to the device and list it
				deviceMap.put(deviceName, device);
				Log.d(TAG, "added device");
				deviceStringList.add(deviceName);
				if (!deviceList.contains(device))
					deviceList.add(device);
			}
		}
	}

	/**
	 * Method for showing the dialog listing the currently paired devices.
	 */
	private void showDialog() {
		// fetch a dialog
		FragmentManager fManager = getFragmentManager();
		// The dialog is shown through this fragment's FragmentManager under the tag "dialog".
		PairedDeviceDialogFragment dialog = PairedDeviceDialogFragment
				.newInstance();
		dialog.show(fManager, "dialog");
	}

	/**
	 * Reports whether a package is installed: true if getPackageInfo succeeds, false if it throws
	 * NameNotFoundException.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		// Devices paired in the system settings screen appear in the dashboard's lists on return,
		// because onResume re-reads the bonded set.
		switch (view.getId()) {
			case R.id.buttonConnectDevice:
				showDialog();
				break;

			case R.id.buttonPairDevice:
				startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));

		}


	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves both radio groups, so only checkedId decides which key is written.
		// This relies on the four button ids being distinct across the groups.
		switch (checkedId) {
			case R.id.singleRFID:
				SharedPrefStorage.saveInt("RFIDScanMode", SharedPrefStorage.SINGLE, activity);
				break;
			case R.id.multipleRFIDs:
				SharedPrefStorage.saveInt("RFIDScanMode", SharedPrefStorage.MULTIPLE, activity);
				break;
			case R.id.readerFixActivated:
				SharedPrefStorage.saveInt("ReaderFixState", SharedPrefStorage.ACTIVATED, activity);
				break;
			case R.id.readerFixDeactivated:
				SharedPrefStorage.saveInt("ReaderFixState", SharedPrefStorage.DEACTIVATED, activity);
				break;
			default:
				break;
		}
	}
}
