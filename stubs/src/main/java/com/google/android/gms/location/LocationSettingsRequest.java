package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationSettingsRequest (the location client needs the Play
 * services app on a phone): the stand-in settings check asks only whether location is on.
 */
public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
