package com.ixdarix.binscanner.helpers;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Connection to the RFID reader over Bluetooth. The reader sends each tag it reads as a line of
 * text, and every tag goes to ScanBinFragment as a "com.ixdarix.binscanner.readtag" local
 * broadcast with the tag in the "rfid" extra.
 */
public class BluetoothHelper {
    /**
     * The Serial Port Profile, which the reader offers.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothHelper instance;
    /**
     * Set while a connection reads tags. Clearing it ends the read loop after the line in hand.
     */
    public static volatile boolean listening = false;
    /**
     * The reader last chosen in PairedDeviceDialogFragment.
     */
    public static BluetoothDevice sCurrentDevice;

    public BluetoothHelper() {
    }

    public static BluetoothHelper getInstance() {
        if (instance == null) {
            instance = new BluetoothHelper();
        }
        return instance;
    }

    public void showToastOnUiThread(final String message, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Connects to the reader and reads its tags until listening is cleared or the stream ends.
     */
    public class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private final Activity activity;

        public ConnectThread(BluetoothDevice device, Activity activity) throws IOException {
            this.socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                socket.connect();
            } catch (IOException e) {
                showToastOnUiThread("Could not connect to the reader", activity);
                close();
                return;
            }
            listening = true;
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String line;
                while (listening && (line = reader.readLine()) != null) {
                    String tag = line.trim();
                    if (!tag.isEmpty()) {
                        broadcastManager.sendBroadcast(new Intent("com.ixdarix.binscanner.readtag").putExtra("rfid", tag));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            close();
        }

        private void close() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
