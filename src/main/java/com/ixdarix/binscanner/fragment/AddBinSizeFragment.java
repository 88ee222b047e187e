/*
 * Shows a screen where the bin sizes stored in the database are listed and new ones can be typed
 * in and added. onCreateView loads every bin size into binSizeList, and that same list also backs
 * the adapter, so each refresh clears and refills it in place and then calls notifyDataSetChanged.
 * Tapping a row opens an edit dialog with this fragment as its target, and onTaskCompleted reloads
 * the list afterwards. onClick stores a new size and reloads the list the same way.
 */
package com.ixdarix.binscanner.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.helpers.ActivityHelper;
import com.ixdarix.binscanner.helpers.AsyncTaskCompleteListener;
import com.ixdarix.binscanner.models.BinSize;

import java.util.List;

public class AddBinSizeFragment extends Fragment implements View.OnClickListener, AsyncTaskCompleteListener<Integer> {

	public static final String TAG = "AddBinSize";
	private Activity activity;
	private EditText editDescription;
	private Button buttonAddBinSize;
	private DatabaseManager database;
	private ListView binSizeListView;
	/**
	 * One list object is handed to the adapter and read by BinSizeAdapter.getView, so it is always
	 * refilled in place rather than replaced; assigning a new list would leave the adapter showing
	 * the old rows.
	 */
	private List<BinSize> binSizeList;
	private BinSizeAdapter<BinSize> binSizeAdapter;
	
	public AddBinSizeFragment() {
		
	}
	
	/*
	 * 1. Displays the bin size add/edit layout and the list of bin sizes
	 * 2. Sets the touch listeners
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		activity = getActivity();
		activity.setTitle(R.string.addEditBinSizes);		
		View rootView = inflater.inflate(R.layout.fragment_add_edit_bin_sizes, container, false);
		editDescription = (EditText) rootView.findViewById(R.id.editDescription);
		buttonAddBinSize = (Button) rootView.findViewById(R.id.buttonAddBinSize);
		buttonAddBinSize.setOnClickListener(this);

		// init runs before getInstance so the singleton has a context, and it is called again
		// every time the view is created.
		DatabaseManager.init(activity);

		database = DatabaseManager.getInstance();
		binSizeList = database.getAllBinSizes();
		binSizeListView = (ListView) rootView.findViewById(R.id.binSizeListView);				
		// simple_list_item_1 supplies the row layout whose text1 view getView writes into.
		binSizeAdapter = new BinSizeAdapter<BinSize>(activity, android.R.layout.simple_list_item_1, binSizeList);
		binSizeListView.setAdapter(binSizeAdapter);
		binSizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// position indexes binSizeList directly, which holds because the adapter shows
				// that list in its own order.
				BinSize binSize = binSizeList.get(position);
				int binSizeId = binSize.id;
				FragmentManager fragmentManager = getFragmentManager();
				EditBinAttributeDialogFragment dialog = EditBinAttributeDialogFragment.newInstance();
				// Setting the target lets the dialog reach back to this fragment, which implements
				// AsyncTaskCompleteListener; request code 0 is not read anywhere here.
				dialog.setTargetFragment(AddBinSizeFragment.this, 0);
				Bundle args = new Bundle();
				// ID and EDIT_TYPE tell the dialog which record to edit and that it is a bin size
				// rather than a material.
				args.putInt(EditBinAttributeDialogFragment.ID, binSizeId);
				args.putInt(EditBinAttributeDialogFragment.EDIT_TYPE, EditBinAttributeDialogFragment.EDIT_BIN_SIZE);
				dialog.setArguments(args);
				dialog.show(fragmentManager, "dialog");

			}						
		});
		
		return rootView;		
	}

	/*
	 * 1. Refreshes the bin size list view
	 * (non-Javadoc)
	 * @see com.ixdarix.binscanner.helpers.AsyncTaskCompleteListener#onTaskCompleted(java.lang.Object)
	 */
	
	@Override
	public void onTaskCompleted(Integer result) {
		
		// The result value is ignored, so any completion reloads the full list from the database;
		// the list returned by getAllBinSizes must allow clear and addAll.
		binSizeList.clear();
		binSizeList.addAll(database.getAllBinSizes());
		binSizeAdapter.notifyDataSetChanged();
		ActivityHelper.hideKeyboard(activity);
	}
	
	/*
	 * 1. Adds bin size to database
	 * 2. Refreshes the bin size list view
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */

	@Override
	public void onClick(View v) {

		String description = editDescription.getText().toString();

		// Only an exactly empty field is skipped; a field holding only spaces is still added as a
		// size.
		if(!description.equals("")) {

			BinSize binSize = new BinSize();
			binSize.size = description;
			
			database.addBinSize(binSize);
			Toast.makeText(activity, "Added", Toast.LENGTH_SHORT).show();	
			editDescription.setText(null);
			// The list is reloaded from the database rather than just appending binSize, so it
			// matches whatever the database stored.
			binSizeList.clear();
			binSizeList.addAll(database.getAllBinSizes());
			binSizeAdapter.notifyDataSetChanged();
			ActivityHelper.hideKeyboard(activity);
		}
	}

	/*
	 * Inflates a bin size list item
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	
	public class BinSizeAdapter<BinType> extends ArrayAdapter<BinType> {

		public BinSizeAdapter(Context context, int resource, List<BinType> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// super.getView inflates or reuses the row and fills text1 with the item's toString,
			// which the next lines overwrite with the size text.
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			// Reads the outer binSizeList instead of getItem, so BinType is never used; this works
			// only while that list is the one passed to the constructor.
			BinSize binSize = binSizeList.get(position);
			textView.setText(binSize.size);
			
			return view;
		}
	}
}
