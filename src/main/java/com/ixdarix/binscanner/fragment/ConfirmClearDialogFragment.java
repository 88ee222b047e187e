/*
 * Asks the user to confirm deleting exported bins by listing Yes and No options. onCreateView
 * builds the options, reads the "UploadOn" preference and takes its callback from the target
 * fragment. The fragment that shows this dialog must therefore have called setTargetFragment with
 * an AsyncTaskCompleteListener. Choosing Yes deletes through DatabaseManager and calls
 * onTaskCompleted(1), and either choice dismisses the dialog.
 */
package com.ixdarix.binscanner.fragment;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.helpers.AsyncTaskCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class ConfirmClearDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	private static final String OPTION_NO = "No";
	private static final String OPTION_YES = "Yes";
	/**
	 * YES and NO are list positions and must match the order the options are added in
	 * onCreateView: Yes at 0, No at 1.
	 */
	private static final int YES = 0;
	private static final int NO = 1;
	private DatabaseManager database;
	private AsyncTaskCompleteListener<Integer> callback;
	private boolean uploadOn;
	ListView optionListView;
	List<String> optionList;

	public ConfirmClearDialogFragment() {
	}

	/*
	 * 1. Initializes the confirmation options (Yes, No)
	 * 2. Sets the touch listeners
	 */ 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.standard_list, null, false);		
		// The cast is unchecked: a target that does not implement the listener fails here, and a
		// missing target leaves callback null until Yes is tapped.
		callback = (AsyncTaskCompleteListener<Integer>) getTargetFragment();
		DatabaseManager.init(getActivity());
		database = DatabaseManager.getInstance();		
		optionListView = (ListView) rootView.findViewById(R.id.standardListView);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A missing preference reads as false; the value is passed unchanged to
		// deleteAllExportedBins.
		uploadOn = settings.getBoolean("UploadOn", false);		
		optionList = new ArrayList<String>();
		optionList.add(OPTION_YES);
		optionList.add(OPTION_NO);
		ArrayAdapter<String> optionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, optionList);
		TextView emptyText = (TextView) rootView.findViewById(R.id.empty);
		// The option list always has two entries, so the empty-view text is hidden.
		emptyText.setVisibility(View.GONE);
		optionListView.setAdapter(optionAdapter);
		optionListView.setOnItemClickListener(this);
		getDialog().getWindow().setTitle(getString(R.string.areYouSure));
		
		return rootView;
	} 

	/*
	 * 1. Deletes all exported bins if confirmed
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position 1 (No) skips the database and the callback and goes straight to dismiss.
		if(position == YES) {

			database.deleteAllExportedBins(uploadOn);			
			callback.onTaskCompleted(1);
		} 

		dismiss();
	}

	/**
	 * Takes no arguments; the caller still has to set the target fragment before showing the
	 * dialog.
	 */
	public static ConfirmClearDialogFragment newInstance() {

		ConfirmClearDialogFragment fragment = new ConfirmClearDialogFragment();		
		return fragment;
	}
}
