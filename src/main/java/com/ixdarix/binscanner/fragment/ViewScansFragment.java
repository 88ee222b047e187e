/*
 * Reads every stored scan once, turns each into a text row of account, RFID and date, and shows
 * the rows in a list, or a "no scans" message when there are none. The scan list is kept in a
 * field so that a tap on a row, handled by onItemClick, can find the same scan by its position and
 * open ViewBinDetailsActivity for that scan's id.
 */
package com.ixdarix.binscanner.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.activity.ViewBinDetailsActivity;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.models.Bin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists every stored scan; a tap opens its details.
 */
public class ViewScansFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Filled in onCreateView. The rows are built from it in order, one row per bin, so a list
     * position is also an index into this list.
     */
    private List<Bin> bins;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.standard_list, container, false);
        Activity activity = getActivity();
        activity.setTitle(R.string.viewScans);

        DatabaseManager.init(activity);
        bins = DatabaseManager.getInstance().getAllBins();
        // The year has two digits and the day comes first, so the time follows as hours, minutes
        // and seconds on a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
        List<String> rows = new ArrayList<>();
        for (Bin bin : bins) {
            rows.add(bin.account + "  " + bin.rfid + "  " + sdf.format(bin.date));
        }

        TextView empty = (TextView) rootView.findViewById(R.id.empty);
        // With no bins, the empty view shows noScans above an empty list. Otherwise it is set to
        // GONE, so it takes no space and leaves the rows alone.
        if (bins.isEmpty()) {
            empty.setText(R.string.noScans);
        } else {
            empty.setVisibility(View.GONE);
        }
        ListView listView = (ListView) rootView.findViewById(R.id.standardListView);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ViewBinDetailsActivity.class);
        // The position indexes rows, which match bins one to one, so bins.get(position) is the
        // tapped scan. Only its id is passed, as the BIN_ID extra.
        intent.putExtra(ViewBinDetailsActivity.BIN_ID, bins.get(position).id);
        startActivity(intent);
    }
}
