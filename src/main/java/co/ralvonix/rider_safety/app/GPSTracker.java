/*
 * Looks up the device's location once, at construction: the last fix the GPS provider holds or, if
 * it has none, the network provider's. Callers check canGetLocation before reading latitude or
 * longitude, and can call showSettingsAlert to send the rider to the system location settings when
 * nothing is known. The stored location is never refreshed, so a newer fix needs a new instance.
 */
package co.ralvonix.rider_safety.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import co.ralvonix.rider_safety.R;

// The rider's current location: the last one known to the GPS or, failing that, the network provider
public class GPSTracker {

    private final Context mContext;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // getLastKnownLocation returns a cached fix without requesting a new one, and null
            // when that provider has none.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Thrown when the app lacks location permission; the tracker then reports no location.
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Precondition: canGetLocation() is true, because location stays null when neither provider
     * had a fix.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    // Offers the rider the location settings when no location is known
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.lbl_gps_settings_title))
                .setMessage(mContext.getResources().getString(R.string.lbl_gps_settings_message))
                .setPositiveButton(mContext.getResources().getString(R.string.lbl_btn_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system screen where location sources can be switched on.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.lbl_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
