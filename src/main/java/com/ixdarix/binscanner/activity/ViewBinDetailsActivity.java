/*
 * Shows one stored bin's details as a read-only list of "label: value" lines. It reads the bin id
 * from the launching intent and loads the bin, its size and its material through DatabaseManager.
 * It then formats each field and hands the strings to a single-line ArrayAdapter on the standard
 * list view.
 */
package com.ixdarix.binscanner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.exception.UnhandledExceptionHandler;
import com.ixdarix.binscanner.models.Bin;
import com.ixdarix.binscanner.models.BinSize;
import com.ixdarix.binscanner.models.Material;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ViewBinDetailsActivity extends Activity
{
	public static final String BIN_ID = "bin id";
	private static final String TAG = "ViewBinDetails";
	private static final String COLON = ": ";
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.standard_list);

		// This replaces the process-wide handler for uncaught exceptions in all threads, and it
		// does so again every time the activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(getApplicationContext()));

		// A default of -1 marks a missing extra, and any id of zero or below counts as invalid.
		// The return is needed because finish() does not stop the rest of onCreate from running.
		id = getIntent().getIntExtra(BIN_ID, -1);
		if (id <= 0)
		{
			finish();
			return;
		}

		DatabaseManager dbm = DatabaseManager.getInstance();

		Bin bin = (Bin) dbm.getBin(id);
		BinSize binSize = (BinSize) dbm.getBinSize(bin.binSize);
		Material material = (Material) dbm.getMaterial(bin.material);

		// The pattern gives a two-digit day, month and year, then a 24-hour time, in the device's
		// default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");

		List<String> lines = new ArrayList<String>();

		lines.add(getString(R.string.account) + COLON + getStringFromField(bin.account));
		lines.add("RFID" + COLON + bin.rfid);
		lines.add("Latitude" + COLON + bin.latitude);
		lines.add("Longitude" + COLON + bin.longitude);
		lines.add("Material" + COLON + getStringFromField(material.name));
		lines.add(getString(R.string.binSize) + COLON + getStringFromField(binSize.size));
		lines.add("Date" + COLON + sdf.format(bin.date));
		lines.add("Id" + COLON + bin.id);
		lines.add("Exported" + COLON + bin.exported);
		// The serial number row appears only when the value is non-null, so the list has nine or
		// ten rows.
		if( bin.serialNumber != null )
			lines.add("Serial Number" + COLON + bin.serialNumber);

		ListView listView = (ListView) findViewById(R.id.standardListView);
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, lines);
		listView.setAdapter(adapter);
	}

	/**
	 * Returns "" for null, so a missing value shows as "Account: " rather than "Account: null".
	 */
	public String getStringFromField(String s)
	{
		if (s == null)
			return "";
		return s;
	}
}
