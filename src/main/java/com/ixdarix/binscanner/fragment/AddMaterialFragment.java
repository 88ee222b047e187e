/*
 * Shows a screen where the materials stored in the database are listed and new ones can be named
 * and added. onCreateView loads every material into materialList, and the adapter is built on that
 * same list, so refreshes clear and refill it before notifyDataSetChanged. Tapping a row opens an
 * edit dialog targeted at this fragment, and onTaskCompleted reloads the list afterwards. onClick
 * stores a new material and reloads the list in the same way.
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
import com.ixdarix.binscanner.models.Material;

import java.util.List;

public class AddMaterialFragment extends Fragment implements View.OnClickListener, AsyncTaskCompleteListener<Integer> {

	public static final String TAG = "AddMaterial";
	private Activity activity;
	private EditText editName;
	private ListView materialListView;
	private Button buttonAddMaterial;
	private DatabaseManager database;
	/**
	 * Shared by the adapter and MaterialAdapter.getView, so it must be refilled in place;
	 * replacing the reference would leave the adapter on the old list.
	 */
	private List<Material> materialList;
	private ArrayAdapter<Material> materialAdapter;

	public AddMaterialFragment() {
	}

	/*
	 * 1. Displays the material add/edit layout and the list of materials
	 * 2. Sets the touch listeners
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_add_edit_materials, container, false);
		activity = getActivity();
		activity.setTitle(R.string.addEditMaterials);		
		editName = (EditText) rootView.findViewById(R.id.editName);
		buttonAddMaterial = (Button) rootView.findViewById(R.id.buttonAddMaterial);		
		// init must come before getInstance below; it runs on every view creation.
		DatabaseManager.init(activity);
		materialListView = (ListView) rootView.findViewById(R.id.materialListView);				
		database = DatabaseManager.getInstance();
		materialList = database.getAllMaterials();
		buttonAddMaterial.setOnClickListener(this);
		materialAdapter = new MaterialAdapter<Material>(activity, android.R.layout.simple_list_item_1, materialList);		
		materialListView.setAdapter(materialAdapter);
		materialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// position maps straight into materialList because the adapter displays that list
				// in order.
				Material material = materialList.get(position);
				int materialId = material.id;
				FragmentManager fragmentManager = getFragmentManager();
				EditBinAttributeDialogFragment dialog = EditBinAttributeDialogFragment.newInstance();
				// The target fragment gives the dialog a route back to this
				// AsyncTaskCompleteListener; request code 0 is unused here.
				dialog.setTargetFragment(AddMaterialFragment.this, 0);
				Bundle args = new Bundle();
				args.putInt(EditBinAttributeDialogFragment.ID, materialId);
				// EDIT_MATERIAL, as opposed to EDIT_BIN_SIZE, selects which kind of record the
				// dialog edits for the given ID.
				args.putInt(EditBinAttributeDialogFragment.EDIT_TYPE, EditBinAttributeDialogFragment.EDIT_MATERIAL);
				dialog.setArguments(args);
				dialog.show(fragmentManager, "dialog");

			}				
		});
		return rootView;		
	}

	/*
	 * 1. Adds material to database
	 * 2. Refreshes the material list view
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */

	@Override
	public void onClick(View v) {

		String description = editName.getText().toString();

		// An empty field adds nothing; whitespace-only text is not trimmed and is still stored.
		if(!description.equals("")) {

			Material material = new Material();
			material.name = description;
			
			database.addMaterial(material);
			Toast.makeText(activity, "Added", Toast.LENGTH_SHORT).show();	
			editName.setText(null);
			// Reloading from the database, not appending locally, keeps the list equal to what was
			// actually stored.
			materialList.clear();
			materialList.addAll(database.getAllMaterials());
			materialAdapter.notifyDataSetChanged();
			ActivityHelper.hideKeyboard(activity);
		}
	}

	/*
	 * 1. Refreshes the material list view
	 * (non-Javadoc)
	 * @see com.ixdarix.binscanner.helpers.AsyncTaskCompleteListener#onTaskCompleted(java.lang.Object)
	 */

	@Override
	public void onTaskCompleted(Integer result) {

		// result is not read, so every completion triggers a full reload; getAllMaterials must
		// return a list that allows clear and addAll.
		materialList.clear();
		materialList.addAll(database.getAllMaterials());
		materialAdapter.notifyDataSetChanged();
		ActivityHelper.hideKeyboard(activity);
	}

	/*
	 * Inflates a material list item
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */

	public class MaterialAdapter<MaterialType> extends ArrayAdapter<MaterialType> {

		public MaterialAdapter(Context context, int resource, List<MaterialType> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// super.getView inflates or recycles the row and sets text1 to the item's toString,
			// which is then replaced by the name.
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			// Reads the outer materialList rather than getItem, so MaterialType goes unused; this
			// relies on that list being the adapter's own.
			Material material = materialList.get(position);
			textView.setText(material.name);

			return view;
		}
	}
}
