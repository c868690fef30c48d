/*
 * Hands the recording search of RecordingApi to a proxy that Retrofit builds once.
 */
package app.mobile.sdk.core.remote.api.recording;

import app.data.model.Recording;
import app.time.TimeRange;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Retrofit;

/** {@link RecordingApi} over Retrofit. */
public class RecordingRetrofitApi implements RecordingApi {

    private final RecordingApi api;

    public RecordingRetrofitApi(Retrofit retrofit) {
        api = retrofit.create(RecordingApi.class);
    }

    @Override
    public Single<List<Recording>> getRecordings(long cameraId, TimeRange range) {
        // The range goes through the Retrofit's body converter as the POST body, and the camera id
        // fills the path.
        return api.getRecordings(cameraId, range);
    }
}
