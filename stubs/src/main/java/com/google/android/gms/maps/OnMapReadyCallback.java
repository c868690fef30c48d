package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's OnMapReadyCallback (Google Play services' maps client needs the Play
 * services app on a phone).
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
