package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest (the location client needs the Play services
 * app on a phone): the app asks with the defaults, and the stand-in client delivers each location
 * the phone's providers report.
 */
public class LocationRequest {

    public LocationRequest() {
    }
}
