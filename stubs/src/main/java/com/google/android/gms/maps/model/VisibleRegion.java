package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's VisibleRegion (Google Play services' maps client needs the Play
 * services app on a phone): the corners of the map's bottom edge, the ones the app reads.
 */
public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
    }
}
