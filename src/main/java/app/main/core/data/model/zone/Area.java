package app.main.core.data.model.zone;

import com.google.android.gms.maps.model.LatLng;

/**
 * The area of a zone: a circle on the map, its centre and its radius in metres, as the cloud keeps
 * it, with the id the cloud gives it.
 */
public class Area {

    private String id;
    private double latitude;
    private double longitude;
    private float radius;

    public Area(LatLng center, float radius) {
        this.latitude = center.latitude;
        this.longitude = center.longitude;
        this.radius = radius;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return new LatLng(latitude, longitude);
    }

    public float getRadius() {
        return radius;
    }
}
