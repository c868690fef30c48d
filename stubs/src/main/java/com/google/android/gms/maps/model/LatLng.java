package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's LatLng (Google Play services' maps client needs the Play services app
 * on a phone): a point in degrees. android-maps-utils, which is served, reads its two fields.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
