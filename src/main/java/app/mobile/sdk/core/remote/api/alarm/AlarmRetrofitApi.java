package app.mobile.sdk.core.remote.api.alarm;

import retrofit2.Retrofit;

/** {@link AlarmApi} over Retrofit. */
public class AlarmRetrofitApi implements AlarmApi {

    public AlarmRetrofitApi(Retrofit retrofit) {
    }
}
