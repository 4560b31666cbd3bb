package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Stand-in for Play services' fused location client: it hands on to Android's LocationManager. */
public final class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = context.getSystemService(LocationManager.class);
    }

    /** A last fix no older than the request's max age, else the provider's current location (GPS for high accuracy). */
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        String provider = request.priority == Priority.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        TaskCompletionSource<Location> result = new TaskCompletionSource<>(token);
        Location last = manager.getLastKnownLocation(provider);
        if (last != null && last.getElapsedRealtimeAgeMillis() <= request.maxUpdateAgeMillis) {
            result.trySetResult(last);
        } else {
            manager.getCurrentLocation(provider, null, Runnable::run, result::trySetResult);
        }
        return result.getTask();
    }
}
