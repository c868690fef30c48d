/*
 * Creates the Retrofit implementation of AlarmApi once, in the constructor, and passes each call
 * straight to it, returning its Completable unchanged.
 */
package app.mobile.sdk.core.remote.api.alarm;

import io.reactivex.Completable;

import retrofit2.Retrofit;

/** {@link AlarmApi} over Retrofit. */
public class AlarmRetrofitApi implements AlarmApi {

    private final AlarmApi api;

    public AlarmRetrofitApi(Retrofit retrofit) {
        api = retrofit.create(AlarmApi.class);
    }

    @Override
    public Completable setArmMode(long cameraId, boolean armed) {
        return api.setArmMode(cameraId, armed);
    }
}
