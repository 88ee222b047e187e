package com.ixdarix.binscanner.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.helpers.ActivityHelper;
import com.ixdarix.binscanner.helpers.AsyncTaskCompleteListener;

/**
 * Dialog for editing one bin size or material by id. The edit type and id are read from the
 * arguments under EDIT_TYPE and ID, and newInstance sets neither, so the caller must supply them.
 */
public class EditBinAttributeDialogFragment extends DialogFragment implements View.OnClickListener {
    //static variables
    public static final String EDIT_TYPE = "EditType";
    public static final int EDIT_BIN_SIZE = 0;
    public static final int EDIT_MATERIAL = 1;
    public static final String ID = "Id";

    //instance variables
    private TextView textEnterValue;
    private EditText editValue;
    private Button buttonChangeValue;
    private int editType;
    private int id;
    private Activity activity;
    private AsyncTaskCompleteListener<Integer> callback;

    public EditBinAttributeDialogFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //set the edit type
        this.editType = this.getArguments().getInt(EDIT_TYPE);
        this.id = this.getArguments().getInt(ID);
        // The target fragment must implement AsyncTaskCompleteListener<Integer>, otherwise this
        // cast throws ClassCastException.
        this.callback = (AsyncTaskCompleteListener<Integer>)getTargetFragment();

        View rootView = inflater.inflate(R.layout.dialog_edit_bin_attribute, null, false);

        //our activity
        this.activity = getActivity();

        //get the textview
        this.textEnterValue = (TextView)rootView.findViewById(R.id.textEnterValue);
        //get the edittext
        this.editValue = (EditText)rootView.findViewById(R.id.editValue);
        //get the button
        this.buttonChangeValue = (Button)rootView.findViewById(R.id.buttonChangeValue);
        //set the click listener on the button
        this.buttonChangeValue.setOnClickListener(this);

        //if the edit text gets focus, show the keyboard
        if(this.editValue.requestFocus()){
            ActivityHelper.showKeyboard(activity);
        }

        //are we editing material names?
        if(this.editType == EDIT_MATERIAL){
            //set the edit text to be normal text instead of numeric input
            this.editValue.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        //return our rootview
        return rootView;
    }

    public static EditBinAttributeDialogFragment newInstance() {
        EditBinAttributeDialogFragment frag = new EditBinAttributeDialogFragment();
        //return our fragment
        return frag;
    }

    @Override
    public void onClick(View view) {

        //get our singleton instance of the database manager
        DatabaseManager db = DatabaseManager.getInstance();
        // Whitespace-only input passes the length checks below and is stored.
        String newValue = this.editValue.getText().toString();

        // Empty input skips the update, but the callback still fires with 1 and the dialog still
        // closes.
        switch(this.editType){
            //updating bin size
            case EDIT_BIN_SIZE:
                //only update the value if the length is valid
                if(newValue.length() > 0){
                    db.updateBinSize(id, newValue);
                }
                break;
            case EDIT_MATERIAL:
                //only update the value if the length is valid
                if(newValue.length() > 0){
                    db.updateMaterial(id, newValue);
                }
                break;
            default:
                break;
        }
        //hide our keyboard
        ActivityHelper.hideKeyboard(this.activity);
        //notify the target fragment callback that we've updated the data
        this.callback.onTaskCompleted(1);
        //dismiss our dialog fragment
        this.dismiss();
    }
}
