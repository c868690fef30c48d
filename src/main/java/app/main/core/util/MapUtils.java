package app.main.core.util;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import app.main.core.data.model.zone.Area;

/**
 * Map helpers for zone areas.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /**
     * The camera update that shows the whole area (the square around its circle), with the padding
     * in pixels left on each side.
     */
    public static CameraUpdate getAreaCameraUpdate(Area area, int padding) {
        LatLng center = area.getCenter();
        double cornerDistance = area.getRadius() * Math.sqrt(2);
        LatLngBounds bounds = new LatLngBounds(
                SphericalUtil.computeOffset(center, cornerDistance, 225),
                SphericalUtil.computeOffset(center, cornerDistance, 45));
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }
}
