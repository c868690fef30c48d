package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Maps SDK's GoogleMap (Google Play services' maps client needs the Play services
 * app on a phone): a map on a plain view that draws no tiles. Its camera position moves with
 * {@link #moveCamera}, within the zoom preferences, and its visible region follows the camera
 * position and the view's size.
 */
public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private float minZoom = MIN_ZOOM;
    private float maxZoom = MAX_ZOOM;

    GoogleMap(View view) {
        this.view = view;
    }

    /** The phone's location on the map, which needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMaxZoomPreference(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setMinZoomPreference(float minZoom) {
        this.minZoom = minZoom;
    }

    /** Called on the main thread once the map's view has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (view.getWidth() > 0) {
            view.post(callback::onMapLoaded);
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getWidth() > 0) {
                    v.removeOnLayoutChangeListener(this);
                    v.post(callback::onMapLoaded);
                }
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.apply(view.getWidth(), view.getHeight(), density());
        cameraPosition = new CameraPosition(moved.target, Math.max(minZoom, Math.min(maxZoom, moved.zoom)));
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, view.getWidth() / density(), view.getHeight() / density());
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
