package app.mobile.sdk.core.remote.api.recording;

import retrofit2.Retrofit;

/** {@link RecordingApi} over Retrofit. */
public class RecordingRetrofitApi implements RecordingApi {

    public RecordingRetrofitApi(Retrofit retrofit) {
    }
}
