/*
 * Stand-in for Play services' LocationSettingsStates: which location providers are usable.
 */
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {
    static final String EXTRA_GPS = "com.google.android.gms.location.GPS_USABLE";
    static final String EXTRA_NETWORK = "com.google.android.gms.location.NETWORK_LOCATION_USABLE";

    private final boolean gpsUsable;
    private final boolean networkLocationUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }

    /** The states carried by a resolution's result, or null when the intent carries none. */
    public static LocationSettingsStates fromIntent(Intent intent) {
        // Reads two boolean extras here, while Play services reads the states from one parcelled
        // extra.
        if (intent == null || !intent.hasExtra(EXTRA_GPS)) {
            return null;
        }
        return new LocationSettingsStates(intent.getBooleanExtra(EXTRA_GPS, false),
                intent.getBooleanExtra(EXTRA_NETWORK, false));
    }
}
