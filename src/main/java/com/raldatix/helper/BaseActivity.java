package com.raldatix.helper;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.raldatix.preference.AppPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: the stored preferences, the snackbar, and asking for runtime
 * permissions. Subclasses override the two invokedWhen... methods to go on once they are granted.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 1001;

    public AppPreference appPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreference = AppPreference.getInstance(this);
    }

    public void showSnackbar(ViewGroup viewGroup, String msg, String action) {
        Constants.showSnackbar(this, viewGroup, msg, action);
    }

    /*asks for the permissions not granted yet*/
    public void checkRequiredPermission(String[] permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            invokedWhenNoOrAllreadyPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, notGranted.toArray(new String[notGranted.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted = allGranted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            invokedWhenPermissionGranted();
        } else {
            Constants.showToastAlert("Please allow the required permissions to continue.", this);
        }
    }

    /*all permissions were granted before asking (or none is needed)*/
    public void invokedWhenNoOrAllreadyPermissionGranted() {
    }

    /*the user has just granted all permissions*/
    public void invokedWhenPermissionGranted() {
    }
}
