package app.integrity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;

/**
 * Checks what the device's last location needs (GPS on, the location permission) and reports to
 * its activity: onLocationError with the status (ok when all is set), and onLocationReceived with
 * the location once the permission is granted. The permission is asked with request code 44,
 * which the activity passes back to onPermissionResult.
 */
public class LocationHelper {
    public enum LocationStatus { ok, noGPS, noPermission, denied }

    public interface LocationCallback {
        void onLocationReceived(Location location);
        void onLocationError(LocationStatus status);
    }

    private final Activity activity;
    private final LocationCallback callback;
    /**
     * Set once the user refused the permission, so that it is not asked again at every check.
     */
    private boolean denied;

    /**
     * The activity must implement LocationCallback.
     */
    public LocationHelper(Activity activity) {
        this.activity = activity;
        // The cast fails here, at construction, with ClassCastException when the activity does not
        // implement LocationCallback.
        this.callback = (LocationCallback) activity;
    }

    public void checkLocationSetup() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tested first, so with GPS off the status is noGPS even without the permission.
        // Only the approximate permission is tested, so an approximate-only grant gives ok. After
        // a refusal the status is denied rather than noPermission.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            callback.onLocationError(LocationStatus.noGPS);
        else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            callback.onLocationError(denied ? LocationStatus.denied : LocationStatus.noPermission);
        else
            callback.onLocationError(LocationStatus.ok);
    }

    public void requestLocationPermission() {
        // Both precise and approximate are asked, so the user may grant only approximate. The
        // answer must come back to onPermissionResult with code 44.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 44);
    }

    /**
     * Any granted permission (precise or approximate) fetches the last location; none is denied.
     */
    @SuppressLint("MissingPermission")
    public void onPermissionResult(int[] grantResults) {
        // An empty result, which the system gives when the request was interrupted, falls through
        // to denied.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                // A later grant clears the refusal, so checks report noPermission again if it is
                // withdrawn.
                denied = false;
                LocationServices.getFusedLocationProviderClient(activity).getLastLocation()
                        .addOnSuccessListener(activity, location -> {
                            // No location is known yet when nothing has asked for one since boot.
                            if (location != null)
                                callback.onLocationReceived(location);
                        })
                        .addOnFailureListener(activity, e -> {
                            // Without Google Play services the fused provider fails; the platform's
                            // last GPS fix is used instead.
                            Location last = ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (last != null)
                                callback.onLocationReceived(last);
                        });
                // Stops at the first grant, so one fetch is made even when both permissions are
                // granted.
                return;
            }
        }
        // Stays set until a grant, so later checks report denied and the activity can send the
        // user to openAppSettings.
        denied = true;
        callback.onLocationError(LocationStatus.denied);
    }

    /**
     * The system's location settings, where GPS is turned on.
     */
    public void openLocationSettings() {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * This app's settings page, where a refused permission can be granted.
     */
    public void openAppSettings() {
        // The package Uri is what opens this app's own page rather than a general list.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
