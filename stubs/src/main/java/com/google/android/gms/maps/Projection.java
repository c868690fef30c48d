package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the Maps SDK's Projection (Google Play services' maps client needs the Play services
 * app on a phone): what a map of a given size shows around its camera position, in the Web
 * Mercator projection of map tiles, where the world is one 256 dp tile at zoom 0, 2^zoom tiles wide.
 */
public final class Projection {

    /** The world's width at zoom 0, in dp. */
    static final double WORLD_SIZE = 256;

    private final CameraPosition position;
    private final double widthDp;
    private final double heightDp;

    Projection(CameraPosition position, double widthDp, double heightDp) {
        this.position = position;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public VisibleRegion getVisibleRegion() {
        double scale = WORLD_SIZE * Math.pow(2, position.zoom);
        double x = x(position.target.longitude);
        double halfWidth = widthDp / 2 / scale;
        double bottom = y(position.target.latitude) + heightDp / 2 / scale;
        return new VisibleRegion(point(x - halfWidth, bottom), point(x + halfWidth, bottom));
    }

    /** A longitude as a share of the world's width, from 0 at 180° west. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** A latitude as a share of the world's height, from 0 at the top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng point(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
