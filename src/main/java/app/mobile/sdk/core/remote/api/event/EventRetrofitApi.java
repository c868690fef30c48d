package app.mobile.sdk.core.remote.api.event;

import retrofit2.Retrofit;

/** {@link EventApi} over Retrofit. */
public class EventRetrofitApi implements EventApi {

    public EventRetrofitApi(Retrofit retrofit) {
    }
}
