package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's CameraPosition (Google Play services' maps client needs the Play
 * services app on a phone): where the map looks, and how close.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
