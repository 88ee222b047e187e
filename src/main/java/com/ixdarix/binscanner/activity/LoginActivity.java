/*
 * Signs the user in with ADAL as soon as it is created, reports the outcome to its caller through
 * the result code, and finishes itself in every outcome except an exception thrown while starting
 * the request. onCreate initialises the database and API managers and then calls login, which
 * shows a progress dialog and requests a token. On success the user id, token, storage account
 * name and UploadOn=true go into the default shared preferences and the result is 1; on failure
 * the result is 0. onActivityResult forwards results to the authentication context, which ADAL
 * needs to finish an interactive sign-in.
 */
package com.ixdarix.binscanner.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixdarix.binscanner.R;
import com.ixdarix.binscanner.api.BlobApiManager;
import com.ixdarix.binscanner.api.MobileRestServiceWebApiManager;
import com.ixdarix.binscanner.api.PutBlobContract;
import com.ixdarix.binscanner.database.DatabaseManager;
import com.ixdarix.binscanner.helpers.AppHelper;
import com.ixdarix.binscanner.helpers.Constants;
import com.ixdarix.binscanner.helpers.SimpleAlertDialog;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;

import java.util.UUID;

public class LoginActivity extends AppCompatActivity implements PutBlobContract {
    private static final String TAG = "Login";
    private Activity activity;
    private AuthenticationContext mAuthContext;
    private ProgressDialog mLoginProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_todo_items);
        Application application = getApplication();
        DatabaseManager.init(application);
        MobileRestServiceWebApiManager.init(application);
        BlobApiManager.init(application);
        this.activity = this;
        login();
    }

    public void login() {
        this.mLoginProgressDialog = new ProgressDialog(this);
        // The window feature must be requested before the dialog is shown.
        this.mLoginProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mLoginProgressDialog.setMessage("Login in progress...");
        // The dialog stays up during sign-in; each callback dismisses it only if it is still
        // showing.
        this.mLoginProgressDialog.show();
        try {
            this.mAuthContext = new AuthenticationContext(this, Constants.ADLoginAddress, false);
            AppHelper.authContext = this.mAuthContext;
            if (!(Constants.CORRELATION_ID == null || Constants.CORRELATION_ID.trim().length() == 0)) {
                this.mAuthContext.setRequestCorrelationId(UUID.fromString(Constants.CORRELATION_ID));
            }
            this.mAuthContext.acquireToken(this, Constants.ResourceId, Constants.loginClientId, "http://DatasetBLOB_Login", "", new AuthenticationCallback<AuthenticationResult>() {
                @Override
                public void onSuccess(AuthenticationResult authenticationResult) {
                    if (LoginActivity.this.mLoginProgressDialog.isShowing()) {
                        LoginActivity.this.mLoginProgressDialog.dismiss();
                    }
                    // A null or empty token returns 0, as a failed login does.
                    if (authenticationResult != null && authenticationResult.getAccessToken() != null && !authenticationResult.getAccessToken().isEmpty()) {
                        String accessToken = authenticationResult.getAccessToken();
                        // Dashes in the user id become underscores, e.g. "a-b-c" is stored as
                        // "a_b_c".
                        String userId = authenticationResult.getUserInfo().getUserId().replace("-", "_");
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this.getApplicationContext());
                        sharedPref.edit().putString("UserID", userId).apply();
                        sharedPref.edit().putString("Token", accessToken).apply();
                        // The given name is stored as the storage account, which
                        // DrawerActivity.uploadScans uses to build the token resource.
                        String storageAccount = authenticationResult.getUserInfo().getGivenName();
                        sharedPref.edit().putString("StorageAccount", storageAccount).apply();
                        // With UploadOn set, later exports in DrawerActivity go on to log in and
                        // upload.
                        sharedPref.edit().putBoolean("UploadOn", true).apply();
                        // DrawerActivity's LOGIN_REQUEST branch does not check this code; it
                        // starts the upload either way.
                        LoginActivity.this.setResult(1);
                        Toast.makeText(LoginActivity.this, "Login successful", Toast.LENGTH_SHORT).show();
                        LoginActivity.this.finish();
                    } else {
                        LoginActivity.this.setResult(0);
                        LoginActivity.this.finish();
                    }
                }

                @Override
                public void onError(Exception exc) {
                    if (LoginActivity.this.mLoginProgressDialog.isShowing()) {
                        LoginActivity.this.mLoginProgressDialog.dismiss();
                    }
                    Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                    LoginActivity.this.setResult(0);
                    LoginActivity.this.finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SimpleAlertDialog.showAlertDialog(this, "Exception caught", e.getMessage());
        }
    }

    private AuthenticationResult getLocalToken() {
        return Constants.CURRENT_RESULT;
    }

    private void setLocalToken(AuthenticationResult result) {
        Constants.CURRENT_RESULT = result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mAuthContext is created in login, which onCreate calls before any result can arrive.
        this.mAuthContext.onActivityResult(requestCode, resultCode, data);
    }

    private void createAndShowDialog(Exception exception, String title) {
        createAndShowDialog(exception.toString(), title);
    }

    private void createAndShowDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.create().show();
    }

    /**
     * The blob callbacks do nothing here; upload results are handled by DrawerActivity.
     */
    @Override
    public void onBlobSuccess() {
    }

    @Override
    public void onBlobFailure() {
    }
}
