package com.ixdarix.binscanner.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.database.SharedPrefStorage;

/**
 * The export date format, the maximum account length and whether the account must be a number.
 * The format and the number rule are stored as soon as they change; the length is stored by
 * saveAccountNumberMaxLength, which DrawerActivity calls before it leaves this screen.
 */
public class SettingsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener {
    private Activity activity;
    private EditText editMaximumAccountLength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        activity = getActivity();
        activity.setTitle(R.string.settings);

        RadioGroup exportDateFormat = (RadioGroup) rootView.findViewById(R.id.exportDateFormat);
        // Only MM_DD_YYYY shows month first, as the exports read it.
        if (SharedPrefStorage.getInt(activity, SharedPrefStorage.EXPORT_DATE_FORMAT_KEY) == SharedPrefStorage.MM_DD_YYYY) {
            exportDateFormat.check(R.id.monthFirst);
        } else {
            exportDateFormat.check(R.id.dayFirst);
        }
        exportDateFormat.setOnCheckedChangeListener(this);

        editMaximumAccountLength = (EditText) rootView.findViewById(R.id.editMaximumAccountLength);
        editMaximumAccountLength.setText(String.valueOf(SharedPrefStorage.getInt(activity, SharedPrefStorage.MAXIMUM_ACCOUNT_LENGTH)));

        CheckBox accountMustBeANumber = (CheckBox) rootView.findViewById(R.id.accountMustBeANumber);
        accountMustBeANumber.setChecked(SharedPrefStorage.getBoolean(activity, SharedPrefStorage.ACCOUNT_MUST_BE_A_NUMBER));
        accountMustBeANumber.setOnCheckedChangeListener(this);
        return rootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int format = checkedId == R.id.monthFirst ? SharedPrefStorage.MM_DD_YYYY : SharedPrefStorage.DD_MM_YYYY;
        SharedPrefStorage.saveInt(SharedPrefStorage.EXPORT_DATE_FORMAT_KEY, format, activity);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        SharedPrefStorage.saveBoolean(SharedPrefStorage.ACCOUNT_MUST_BE_A_NUMBER, checked, activity);
    }

    /**
     * Stores the typed length; an empty field stores 0, no limit.
     */
    public void saveAccountNumberMaxLength() {
        String length = editMaximumAccountLength.getText().toString();
        SharedPrefStorage.saveInt(SharedPrefStorage.MAXIMUM_ACCOUNT_LENGTH, length.isEmpty() ? 0 : Integer.parseInt(length), activity);
    }
}
