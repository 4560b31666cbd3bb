package com.google.android.gms.location;

import android.content.Context;

/** Stand-in for Play services' location entry point (Play services is a service of the device, absent here). */
public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
