package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's LatLngBounds (Google Play services' maps client needs the Play
 * services app on a phone): the box between a south-west and a north-east corner.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
