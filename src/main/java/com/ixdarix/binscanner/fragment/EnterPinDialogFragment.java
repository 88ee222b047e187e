package com.ixdarix.binscanner.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.helpers.ActivityHelper;

/**
 * Dialog that asks for a pin and hands the typed text to its target fragment.
 */
public class EnterPinDialogFragment extends DialogFragment implements View.OnClickListener{
	private Button buttonEnterPin;
    private EditText editTextPin;
	private OnFragmentInteractionListener mListener;

    public static EnterPinDialogFragment newInstance() {
        EnterPinDialogFragment f = new EnterPinDialogFragment();
		//return our fragment
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// If the target does not implement the listener, the exception is only printed and
		// mListener stays null, so the click below then throws NullPointerException.
		try{
			//set the listener
			this.mListener = (OnFragmentInteractionListener) this.getTargetFragment();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		View rootView = inflater.inflate(R.layout.fragment_enter_pin_dialog, container, false);

		//get our dialog's button and pin field
		this.buttonEnterPin = (Button)rootView.findViewById(R.id.buttonEnterPin);
		this.editTextPin = (EditText)rootView.findViewById(R.id.editTextSecurityKey);
		//set our on click listener
		this.buttonEnterPin.setOnClickListener(this);

        //if the edit text gets focus, show the keyboard
        if(this.editTextPin.requestFocus()){
            ActivityHelper.showKeyboard(this.getActivity());
        }

		//return our root view
		return rootView;
	}
	//buttonEnterPin
	@Override
	public void onClick(View view) {
		//get our pin
		String pin = this.editTextPin.getText().toString();
		//notify the listener that we've clicked the button
		this.mListener.onFragmentInteraction(pin);
		//dismiss our dialog
		this.dismiss();
	}

	/**
	 * Implemented by the target fragment to receive the entered pin.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String pin);
	}
}
