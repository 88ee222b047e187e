/*
 * Shows a dialog listing the names of paired Bluetooth devices taken from the map held by
 * DashboardFragment, and starts a connection to the device the user taps. The names are copied in
 * the map's insertion order, so a list position leads back to its device through the map. The
 * chosen device is stored in BluetoothHelper, a connect thread is started, and the dialog closes
 * whether or not this succeeds.
 */
package com.ixdarix.binscanner.fragment;

import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.helpers.BluetoothHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PairedDeviceDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener{
    //--------------------------------------------------------------------------------------
    // Keys
    //--------------------------------------------------------------------------------------
    public static final String BLUETOOTH_HELPER = "BluetoothHelper";
    public static final String DEVICE_MAP = "DeviceMap";

    //--------------------------------------------------------------------------------------
    // UI Elements
    //--------------------------------------------------------------------------------------
    ListView deviceListView;

    //--------------------------------------------------------------------------------------
    // Dimensions
    //--------------------------------------------------------------------------------------
    private int padding;

    //--------------------------------------------------------------------------------------
    // Variables
    //--------------------------------------------------------------------------------------
    List<String> deviceNames;
    BluetoothHelper bt = new BluetoothHelper();
    /**
     * Replaced in onCreateView by the map held by DashboardFragment, which is shared rather than
     * copied.
     */
    private LinkedHashMap<String, BluetoothDevice> deviceMap = new LinkedHashMap<>();

    public PairedDeviceDialogFragment() {
    }

    //--------------------------------------------------------------------------------------
    // Event Handlers
    //--------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Init
        bt = BluetoothHelper.getInstance();
        // The map is keyed by device name, and its insertion order sets the order of the list.
        deviceMap = DashboardFragment.deviceMap;

        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.standard_list, null, false);
        deviceListView = v.findViewById(R.id.standardListView);
        deviceNames = new ArrayList<>();
        // Taken once here, so the list rows stay as they were when the dialog was created.
        deviceNames.addAll(deviceMap.keySet());

        padding = getResources().getDimensionPixelOffset(R.dimen.standard_padding);

        // Each row is built by the standard adapter and then padded with the standard padding
        // dimension on every side.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, deviceNames) {
            @Override
            public View getView(final int position, final View convertView,
                                final ViewGroup parent) {

                final View view = super.getView(position, convertView, parent);

                view.setPadding(padding, padding, padding, padding);
                return view;
            }
        };

        TextView empty = (TextView) v.findViewById(R.id.empty);
        // With devices present the empty label is hidden; otherwise it stays visible with a
        // message.
        if (!deviceMap.isEmpty())
            empty.setVisibility(View.GONE);
        else
            empty.setText("No paired devices found");

        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(this);

        // getDialog is only non-null when the fragment is shown as a dialog, so this call requires
        // that.
        getDialog().getWindow().setTitle("Select device");
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // The row position indexes deviceNames, whose name is then looked up in the map to get
            // the device.
            BluetoothDevice device = deviceMap.get(deviceNames.get(position));
            BluetoothHelper.sCurrentDevice = device;
            // ConnectThread is an inner class of BluetoothHelper, so it is created through the
            // helper instance.
            bt.new ConnectThread(device, getActivity()).start();
        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Device not connected", Toast.LENGTH_LONG).show();
        }

        // The dialog closes after every tap, whether the connection started or failed.
        this.dismiss();
    }

    public static PairedDeviceDialogFragment newInstance() {

        PairedDeviceDialogFragment f = new PairedDeviceDialogFragment();
        return f;
    }
}
