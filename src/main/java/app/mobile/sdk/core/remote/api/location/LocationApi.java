package app.mobile.sdk.core.remote.api.location;

import com.norlenex.nubo.data.model.zone.Zone;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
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

    /** The account's default zone, made on the cloud when the account has no zone. */
    @GET("rest/v2.2/zones/default")
    Single<Zone> getDefaultZone();
}
