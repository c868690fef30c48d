package app.main.core.data.repository.zone;

import com.google.android.gms.maps.model.LatLng;

import app.main.core.data.model.zone.Area;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The areas of the account's zones on the cloud, and the cameras' use of them.
 */
public interface ZoneRepository {

    /** The zone's area; fails when the zone has none yet. */
    Single<Area> getZoneArea(long zoneId);

    /**
     * Sets the zone's area: a circle around the centre with the radius in metres.
     *
     * @return the id of the saved area
     */
    Single<String> saveZoneArea(long zoneId, LatLng center, float radius);

    /** Turns the camera's use of its zone's area on or off. */
    Completable updateCameraArea(long cameraId, boolean enabled);

    /** Hands the camera its zone's current area again; with force also when its use is off. */
    Completable refreshCameraArea(long cameraId, boolean force);
}
