package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationCallback (the location client needs the Play services
 * app on a phone).
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
