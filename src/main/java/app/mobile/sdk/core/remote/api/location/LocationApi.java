package app.mobile.sdk.core.remote.api.location;

import com.norlenex.nubo.data.model.zone.Zone;

import app.main.core.data.model.zone.Area;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The cloud's calls for the account's locations, its zones.
 */
public interface LocationApi {

    /** The zones of the signed-in account, each with the ids of its cameras. */
    @GET("rest/v2.2/zones")
    Single<List<Zone>> getZones();

    /** Deletes a zone; the cloud refuses (HTTP 409) while a camera is in it. */
    @DELETE("rest/v2.2/zones/{zoneId}")
    Completable deleteZone(@Path("zoneId") long zoneId);

    /** Creates a zone with the given zone's name; the answer is the new zone. */
    @POST("rest/v2.2/zones")
    Single<Zone> createZone(@Body Zone zone);

    /** The zone's area; the cloud answers 404 while the zone has none. */
    @GET("rest/v2.2/zones/{zoneId}/area")
    Single<Area> getZoneArea(@Path("zoneId") long zoneId);

    /** Sets the zone's area; the answer is the saved area, with its id. */
    @PUT("rest/v2.2/zones/{zoneId}/area")
    Single<Area> saveZoneArea(@Path("zoneId") long zoneId, @Body Area area);

    /** The account's default zone, made on the cloud when the account has no zone. */
    @GET("rest/v2.2/zones/default")
    Single<Zone> getDefaultZone();
}
