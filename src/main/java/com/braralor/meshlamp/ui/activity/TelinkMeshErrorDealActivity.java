/*
 * Listens for the application's mesh error event for as long as the activity lives. An error while
 * Location is off idles the light service with a disconnect and asks the user, through one reused
 * dialog, to open the system Location settings. When the user comes back from settings, the
 * activity checks the providers again. If one is on, it closes the dialog and calls the subclass's
 * onLocationEnable(); if not, it shows the dialog again.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.MeshEvent;

/**
 * Base of screens that scan for lamps. BLE scans need Location on (Android 6+): when the mesh
 * reports an error while Location is off, the radio is idled and the user is sent to the Location
 * settings; once it is on, onLocationEnable() is called.
 */
public abstract class TelinkMeshErrorDealActivity extends BaseActivity {

    /**
     * Ties the settings result to this class in onActivityResult, so a subclass must not start
     * activities with the same request code.
     */
    private static final int REQUEST_LOCATION = 0x11;
    /**
     * Built on the first error and then reused, so repeated errors show one dialog instead of
     * stacking new ones.
     */
    private AlertDialog mLocationDialog;

    /** A listener of its own, because subclasses register and remove themselves. */
    private final EventListener<String> mErrorListener = new EventListener<String>() {
        @Override
        public void performed(Event<String> event) {
            // An error that arrives while Location is on is left to other listeners and has no
            // effect here.
            if (!isLocationEnabled()) {
                // With true, idleMode drops the service's pending scan, connect, login and update
                // tasks and the link, and clears its login flag.
                TelinkLightService.Instance().idleMode(true);
                showLocationDialog();
            }
        }
    };

    /**
     * Called only from onActivityResult, after the settings screen returns with the GPS or network
     * provider on.
     */
    protected abstract void onLocationEnable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is added here and removed in onDestroy, so it follows the activity's
        // lifetime.
        super.onCreate(savedInstanceState);
        ((MeshLampApplication) getApplication()).addEventListener(MeshEvent.EVENT_ERROR, mErrorListener);
    }

    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Either provider is enough, and a missing LocationManager counts as Location off.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private void showLocationDialog() {
        if (mLocationDialog == null) {
            mLocationDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.no_locate_permission)
                    .setMessage(R.string.tip_no_locate_permission)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> startActivityForResult(
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        if (!mLocationDialog.isShowing()) {
            mLocationDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to super and to subclasses.
        if (requestCode == REQUEST_LOCATION) {
            if (isLocationEnabled()) {
                // The dialog exists here because only its OK button opens the settings screen with
                // this request code.
                mLocationDialog.dismiss();
                onLocationEnable();
            } else {
                // Location is still off, so the dialog is shown again, and the user is asked each
                // time until they press cancel.
                showLocationDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        ((MeshLampApplication) getApplication()).removeEventListener(mErrorListener);
        super.onDestroy();
    }
}
