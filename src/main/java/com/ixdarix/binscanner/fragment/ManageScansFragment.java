/*
 * Manages the scans stored on the device: its buttons show how many scans are exported and
 * unexported, and from them the user writes CSV exports, resets the export and upload flags, or
 * opens a confirmation before clearing exported scans. Every action goes through the
 * DatabaseManager singleton and is followed by setButtonText, which recounts and caches the two
 * counts that decide whether export or clear may go ahead. The upload switch sends the user to
 * LoginActivity when turned on and stores the off state directly, then asks the host
 * DrawerActivity to refresh. Pin, task and blob upload results come back through the implemented
 * listener interfaces.
 */
package com.ixdarix.binscanner.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.activity.DrawerActivity;
import com.ixdarix.binscanner.activity.LoginActivity;
import com.ixdarix.binscanner.api.PutBlobContract;
import com.ixdarix.binscanner.company.CompanyOptions;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.database.SharedPrefStorage;
import com.ixdarix.binscanner.helpers.AppHelper;
import com.ixdarix.binscanner.helpers.AsyncTaskCompleteListener;
import com.ixdarix.binscanner.helpers.Constants;
import com.ixdarix.binscanner.helpers.SimpleAlertDialog;
import com.ixdarix.binscanner.models.Bin;
import com.ixdarix.binscanner.models.BinSize;
import com.ixdarix.binscanner.models.Material;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ManageScansFragment extends Fragment implements
        PutBlobContract, View.OnClickListener, EnterPinDialogFragment.OnFragmentInteractionListener, AsyncTaskCompleteListener<Integer> {

    /**
     * Compared with the text returned by the pin dialog in onFragmentInteraction; a match opens
     * the clear confirmation.
     */
    private final static String PIN = "7744";
    private final static String OPTION_CLEAR_BINS = "Clear exported bins";
    private final static String OPTION_EXPORT_DATABASE = "Export database";
    protected final static String TAG = "ManageDatabase";
    private DatabaseManager databaseManager;
    private Activity activity;
    private Switch uploadSwitch;
    private SharedPreferences sharedPreferences;

    private AuthenticationContext mAuthContext;

    /**
     * Both counts are cached by setButtonText and stay unchanged until it runs again, so the
     * export and clear checks use the values from the last recount.
     */
    private int unexportedScanCount;
    private int exportedScanCount;
    private ArrayList<String> optionArray;

    private Button buttonExportScans;
    private Button buttonExportScansGreenstar;
    private Button buttonSetScansAsUnexported;
    private Button buttonClearScans;

    private EnterPinDialogFragment enterPinDialogFragment;

    /**
     * Passed to every scan count, so the numbers shown depend on the upload mode stored when the
     * view was created.
     */
    private boolean uploadOn;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Latest lists loaded from the database by an export click; they are reloaded on each click.
     */
    private List<Bin> bins;
    private List<BinSize> types;
    private List<Material> materials;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The request is asynchronous and its answer goes to the activity rather than this
        // fragment, so view setup carries on whether or not access is granted.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        Task<Boolean> fetchAndActivateTask = mFirebaseRemoteConfig.fetchAndActivate();
        // The listener is bound to the activity, so Play services drops it when that activity
        // stops and a late result is then ignored.
        fetchAndActivateTask.addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    // The container name is copied into preferences under "Container" only after a
                    // successful fetch; on failure the previously stored name stays.
                    String containerName = mFirebaseRemoteConfig.getString("container_name");
                    sharedPreferences.edit().putString("Container", containerName).apply();
                    Log.d(TAG, "Config params updated: " + updated);
                }
            }
        });

        View myInflatedView = inflater.inflate(R.layout.fragment_manage_scans, container, false);
        activity = getActivity();
        activity.setTitle(R.string.manageScans);

        uploadSwitch = myInflatedView.findViewById(R.id.uploadSwitch);
        // init must come before getInstance so the singleton is bound to this activity's context.
        DatabaseManager.init(activity);
        databaseManager = DatabaseManager.getInstance();

        // Read only here in this fragment; toggling the switch does not change this field, so the
        // counts keep using the value loaded at creation.
        uploadOn = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("UploadOn", false);
        uploadSwitch.setChecked(uploadOn);
        uploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                                    @Override
                                                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                                                        // Turning the switch on stores nothing here; login
                                                        // is started with request code 1 and its result is
                                                        // handled in onActivityResult. Turning it off stores
                                                        // false at once.
                                                        if(isChecked){
                                                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                                                        }else{
                                                            SharedPrefStorage.setUpload(getActivity().getApplicationContext(), isChecked);
                                                        }

                                                        // Runs right away in both branches, before any login
                                                        // result has arrived.
                                                        refresh();
                                                    }

                                                }
        );

        uploadSwitch = (Switch) myInflatedView.findViewById(R.id.uploadSwitch);

        buttonExportScans = (Button) myInflatedView.findViewById(R.id.buttonExportScans);
        buttonClearScans = (Button) myInflatedView.findViewById(R.id.buttonClearScans);

        buttonExportScansGreenstar = (Button) myInflatedView.findViewById(R.id.buttonExportScansGreenstar);
        buttonSetScansAsUnexported = (Button) myInflatedView.findViewById(R.id.buttonSetScansAsUnexported);

        buttonExportScans.setOnClickListener(this);
        buttonExportScansGreenstar.setOnClickListener(this);
        // Whether the Greenstar export button is shown comes from the company options, not from
        // this screen.
        buttonExportScansGreenstar.setVisibility(CompanyOptions.BUTTON_VISIBILITY);

        buttonClearScans.setOnClickListener(this);
        buttonSetScansAsUnexported.setOnClickListener(this);

        // Must run after all buttons are found, because it sets their text and fills the cached
        // counts that the click handlers check.
        setButtonText();

        return myInflatedView;
    }

    /**
     * The host must be a DrawerActivity, otherwise the cast throws ClassCastException.
     */
    public void refresh(){
        ((DrawerActivity) getActivity()).refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 together with result code 1 triggers a refresh; any other result,
        // such as a cancelled login, leaves the screen as it is.
        if(requestCode == 1 && resultCode == 1){
            refresh();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.buttonExportScans:

                bins = databaseManager.getAllBins();
                types = databaseManager.getAllBinSizes();
                materials = databaseManager.getAllMaterials();

                // createCsv runs only when the last recount found unexported scans, and the counts
                // are not refreshed after it in this branch.
                if(unexportedScanCount > 0) {

                    databaseManager.createCsv(activity);

                } else {
                    Toast.makeText(activity, getString(R.string.nothingToWrite), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.buttonExportScansGreenstar:

                if(unexportedScanCount > 0) {
                    bins = databaseManager.getAllBins();
                    types = databaseManager.getAllBinSizes();
                    materials = databaseManager.getAllMaterials();

                    // Only the exact result CSV_WRITTEN marks every scan exported and recounts.
                    // Any other string is shown to the user as is.
                    String result = databaseManager.writeCsv(activity, bins, types, materials, DatabaseManager.GREENSTAR_FORMAT);
                    if(result.equals(DatabaseManager.CSV_WRITTEN)){
                        databaseManager.setExportedForAllScans(true);
                        setButtonText();
                    }
                    Log.d(TAG, result);
                    Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(activity, getString(R.string.nothingToWrite), Toast.LENGTH_SHORT).show();
                }

                break;

            // Clearing both flags makes every scan count as unexported again, which the recount
            // then shows on the buttons.
            case R.id.buttonSetScansAsUnexported:

                databaseManager.setExportedForAllScans(false);
                databaseManager.setUploadedForAllScans(false);
                setButtonText();

                break;

            case R.id.buttonClearScans:

                // The clear button opens the confirmation directly, without asking for the pin.
                openConfirmClearDialog();
                break;

            default:
                break;
        }
    }

    private void uploadScans() {
        startActivity(new Intent(getActivity(), LoginActivity.class));

        try{
            AppHelper.authContext = new AuthenticationContext(getActivity(), Constants.ADLoginAddress, false);
            mAuthContext = AppHelper.authContext;
            if (Constants.CORRELATION_ID != null && Constants.CORRELATION_ID.trim().length() != 0) {
                mAuthContext.setRequestCorrelationId(UUID.fromString(Constants.CORRELATION_ID));
            }

            final String storageAccount = sharedPreferences.getString("StorageAccount", null);
            if(storageAccount == null){
                SharedPrefStorage.setUpload(getActivity().getApplicationContext(), false);
                Toast.makeText(getActivity(), "Please login again", Toast.LENGTH_LONG).show();
                refresh();
                return;
            }
            String resource = "https://" + storageAccount + ".blob.core.windows.net";

            mAuthContext.acquireToken(getActivity(),  resource,
                    Constants.loginClientId, "http://DatasetBLOB_Login", "", new AuthenticationCallback<AuthenticationResult>() {

                        @Override
                        public void onError(Exception exc) {
                            SimpleAlertDialog.showAlertDialog(getActivity(), "Failed to get token", exc.getMessage());

                        }

                        @Override
                        public void onSuccess(AuthenticationResult result) {

                            if (result == null || result.getAccessToken() == null
                                    || result.getAccessToken().isEmpty()) {
                                return;
                            }

                            Log.d(TAG, "Access token acquired");
                            String givenName = result.getUserInfo().getGivenName();

                            sharedPreferences.edit().putString("StorageAccount", givenName).apply();
                            sharedPreferences.edit().putString("Token", result.getAccessToken()).apply();

                            DatabaseManager.init(getActivity().getApplication());
                            DatabaseManager databaseManager = DatabaseManager.getInstance();
                            List<Bin> bins = databaseManager.getAllBins();
                            List<BinSize> types = databaseManager.getAllBinSizes();
                            List<Material> materials = databaseManager.getAllMaterials();

                            databaseManager.sendBlob(getActivity().getApplication(), result.getAccessToken(), bins, types, materials, ManageScansFragment.this);
                        }
                    });
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    private void openEnterPinDialog() {

        if (exportedScanCount > 0) {

            FragmentManager fm = getFragmentManager();

            enterPinDialogFragment = EnterPinDialogFragment.newInstance();
            enterPinDialogFragment.setTargetFragment(this, 0);
            enterPinDialogFragment.show(fm, "Enter Security Code");
        }
        else {
            Toast.makeText(activity, getString(R.string.nothingToClear), Toast.LENGTH_SHORT).show();
        }
    }

    private void openConfirmClearDialog() {

        // Clearing is offered only when the cached exported count is above zero; the dialog gets
        // this fragment as its target so it can report back.
        if (exportedScanCount > 0) {

            FragmentManager fm = getFragmentManager();

            ConfirmClearDialogFragment confirmClearDialogFragment = ConfirmClearDialogFragment.newInstance();
            confirmClearDialogFragment.setTargetFragment(this, 0);
            confirmClearDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
            confirmClearDialogFragment.show(fm, "Are you sure?");
        }
        else {
            Toast.makeText(activity, getString(R.string.nothingToClear), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recounts both groups and shows them on the buttons; with 3 unexported scans the Greenstar
     * button reads the exportScans text followed by " (Greenstar)(3)".
     */
    private void setButtonText() {

        unexportedScanCount = databaseManager.getScanCount(false, uploadOn);
        exportedScanCount = databaseManager.getScanCount(true, uploadOn);

        buttonExportScans.setText(getString(R.string.exportScans) + " (" + unexportedScanCount + ")");
        buttonClearScans.setText(getString(R.string.clearScans) + " (" + exportedScanCount + ")");
        buttonExportScansGreenstar.setText(getString(R.string.exportScans) + " (Greenstar)(" + unexportedScanCount + ")");
    }

    @Override
    public void onTaskCompleted(Integer count) {
        setButtonText();
    }

    @Override
    public void onFragmentInteraction(String pinEntered) {

        // pinEntered must not be null, since equals is called on it; a wrong pin only shows a
        // message while the fragment still has its activity.
        if (pinEntered.equals(PIN)) {
            openConfirmClearDialog();
        }
        else if (activity != null){
            Toast.makeText(activity, R.string.wrongPin, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBlobSuccess() {
        // A successful upload marks all scans as uploaded, and the recount moves them out of the
        // unexported total.
        DatabaseManager.getInstance().setUploadedForAllScans(true);
        setButtonText();
        Toast.makeText(getActivity(), "Upload successful", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBlobFailure() {
        // On failure no flags change, so the same scans remain counted for the next upload.
        Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_SHORT).show();
    }
}
