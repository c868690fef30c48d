/*
 * Hands each LocationApi call to a proxy that Retrofit builds once from that interface, and
 * returns its result unchanged. Cloud refusals, such as the 409 of deleting a zone that holds a
 * camera, reach the subscriber as errors of the returned Single or Completable.
 */
package app.mobile.sdk.core.remote.api.location;

import com.norlenex.nubo.data.model.zone.Zone;

import app.main.core.data.model.zone.Area;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Retrofit;

/** {@link LocationApi} over Retrofit. */
public class LocationRetrofitApi implements LocationApi {

    private final LocationApi api;

    public LocationRetrofitApi(Retrofit retrofit) {
        api = retrofit.create(LocationApi.class);
    }

    @Override
    public Single<List<Zone>> getZones() {
        return api.getZones();
    }

    @Override
    public Completable deleteZone(long zoneId) {
        return api.deleteZone(zoneId);
    }

    @Override
    public Single<Zone> createZone(Zone zone) {
        return api.createZone(zone);
    }

    @Override
    public Single<Area> getZoneArea(long zoneId) {
        // A zone without an area answers 404, so callers see a failing Single, not an empty area.
        return api.getZoneArea(zoneId);
    }

    @Override
    public Single<Area> saveZoneArea(long zoneId, Area area) {
        // The given area is the request body. The answer, not the argument, carries the saved id.
        return api.saveZoneArea(zoneId, area);
    }

    @Override
    public Single<Zone> getDefaultZone() {
        return api.getDefaultZone();
    }
}
