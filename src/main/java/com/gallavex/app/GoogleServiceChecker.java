/*
 * Reports whether Google Play services are usable on this device; only a SUCCESS status from
 * GoogleApiAvailability gives true, and any other status, such as missing or outdated services,
 * gives false.
 */
package com.gallavex.app;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleServiceChecker {
    public boolean isGoogleServiceAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }
}
