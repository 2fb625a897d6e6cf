/*
 * Checks that at least one of the fine or coarse location permissions is granted, then looks up a
 * cached fix from GPS first and network second. The first fix found is returned. With no cached
 * fix, it asks the first enabled provider, in the same order, for one fresh update. Every failure
 * is reported as a short English message through onLocationFailed.
 */
package org.cyririo.ghollakyar.Activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Reads the device location once through Android's LocationManager: the last known fix when there
 * is one, else the next GPS or network update.
 */
public class LocationFetcher {

    /**
     * Early results and failures are called synchronously on the caller's thread. A result from
     * the single-update listener arrives on the main thread.
     */
    public interface Callback {
        void onLocationReceived(double latitude, double longitude);

        void onLocationFailed(String error);
    }

    /**
     * This context is used both for the permission checks and to obtain LocationManager.
     */
    private final Context context;

    public LocationFetcher(Context context) {
        this.context = context;
    }

    /**
     * The lint warning is suppressed because the permission is checked at runtime at the top of
     * the method.
     */
    @SuppressWarnings("MissingPermission")
    public void fetchLocation(final Callback callback) {
        // The method fails only when both permissions are missing. Either permission alone is
        // enough to go on.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onLocationFailed("location permission not granted");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            callback.onLocationFailed("no location service");
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Only enabled providers are asked, and a disabled provider counts as null. Because
            // GPS is tried first, a cached GPS fix wins even when a cached network fix is newer.
            Location last = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
            if (last != null) {
                callback.onLocationReceived(last.getLatitude(), last.getLongitude());
                return;
            }
        }
        // The order is GPS if enabled, else network if enabled, else null. The value is null only
        // when both providers are off.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            callback.onLocationFailed("location is off");
            return;
        }
        // requestSingleUpdate delivers at most one fix and then unregisters. No timeout is set
        // here, so the caller hears nothing until a fix or a provider-disabled event arrives.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationReceived(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
                // Turning off the chosen provider while waiting is reported as a failure.
                callback.onLocationFailed("location is off");
            }
        }, Looper.getMainLooper());
    }
}
