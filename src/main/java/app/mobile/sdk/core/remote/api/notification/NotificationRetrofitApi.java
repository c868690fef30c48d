/*
 * Takes a Retrofit but builds nothing from it, since NotificationApi declares no calls.
 */
package app.mobile.sdk.core.remote.api.notification;

import retrofit2.Retrofit;

/** {@link NotificationApi} over Retrofit. */
public class NotificationRetrofitApi implements NotificationApi {

    public NotificationRetrofitApi(Retrofit retrofit) {
    }
}
