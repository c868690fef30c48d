package app.mobile.sdk.core.remote.api.recording;

import app.data.model.Recording;
import app.time.TimeRange;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The cloud's recording calls.
 */
public interface RecordingApi {

    /** The camera's recordings that reach into the time range, oldest first. */
    @POST("rest/v2.2/cameras/{cameraId}/recordings/search")
    Single<List<Recording>> getRecordings(@Path("cameraId") long cameraId, @Body TimeRange range);
}
