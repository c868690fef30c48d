package app.mobile.sdk.core.remote.api.event;

import com.norlenex.nubo.data.model.events.CameraEvent;

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * The cloud's event calls: what the cameras recorded.
 */
public interface EventApi {

    /** A camera's events, newest first. */
    @GET("rest/v2.2/cameras/{cameraId}/events")
    Single<List<CameraEvent>> getEvents(@Path("cameraId") long cameraId);

    @GET("rest/v2.2/events/{eventId}")
    Single<CameraEvent> fetchEvent(@Path("eventId") long eventId);

    /** The event's video clip, read as it arrives. */
    @Streaming
    @GET("rest/v2.2/events/{eventId}/clip")
    Single<ResponseBody> downloadClip(@Path("eventId") long eventId);
}
