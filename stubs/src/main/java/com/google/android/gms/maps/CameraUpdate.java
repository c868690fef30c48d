package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Maps SDK's CameraUpdate (Google Play services' maps client needs the Play
 * services app on a phone): a move to a point and zoom, or to the view that fits a box.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Where the update moves a map of the given size (pixels) to. */
    CameraPosition apply(int widthPx, int heightPx, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        if (widthPx <= 2 * padding || heightPx <= 2 * padding) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
        }
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        // The scale (dp per world width) at which the box fills the map inside the padding.
        double scale = Math.min((widthPx - 2 * padding) / density / (east - west),
                (heightPx - 2 * padding) / density / (south - north));
        float fittingZoom = (float) (Math.log(scale / Projection.WORLD_SIZE) / Math.log(2));
        return new CameraPosition(Projection.point((west + east) / 2, (north + south) / 2), fittingZoom);
    }
}
