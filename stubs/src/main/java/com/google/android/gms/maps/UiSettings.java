package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings (Google Play services' maps client needs the Play services
 * app on a phone). The stand-in map draws no controls of its own.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
