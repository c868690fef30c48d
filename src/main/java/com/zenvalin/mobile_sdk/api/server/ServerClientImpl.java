package com.zenvalin.mobile_sdk.api.server;

import com.zenvalin.mobile_sdk.api.server.api.ServerServiceApi;
import com.zenvalin.mobile_sdk.connectivity.CameraHotspotClient;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.zenvalin.mobile_sdk.network_provider.RetrofitFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * {@link ServerClient} over Retrofit: the requests carry the access token as a bearer
 * authorization.
 */
public class ServerClientImpl implements ServerClient {

    private static final int PING_ATTEMPTS = 10;
    private static final long PING_INTERVAL_MS = 2000;

    private final ServerServiceApi _api;

    public ServerClientImpl(String baseUrl, String accessToken, String contentType, long timeoutInSeconds) {
        _api = RetrofitFactory.getRetrofit(baseUrl, NetworkUtils.getTokenAuthorization(accessToken), contentType,
                timeoutInSeconds).create(ServerServiceApi.class);
    }

    @Override
    public ServerServiceApi api() {
        return _api;
    }

    @Override
    public Single<Boolean> awaitInternetConnection(CameraHotspotClient cameraHotspotClient) {
        // While the phone is still on the hotspot, or the server cannot be reached (an
        // IOException), it tries again; an HTTP error is the server's answer and ends the wait.
        return Single.defer(() -> cameraHotspotClient != null && cameraHotspotClient.isConnected()
                        ? Single.error(new IOException("Still connected to the camera hotspot"))
                        : _api.pingServer())
                .map(pong -> true)
                .retryWhen(errors -> errors.zipWith(Flowable.range(1, PING_ATTEMPTS), (error, attempt) -> {
                    if (!(error instanceof IOException) || attempt == PING_ATTEMPTS) {
                        throw error instanceof Exception ? (Exception) error : new Exception(error);
                    }
                    return attempt;
                }).flatMap(attempt -> Flowable.timer(PING_INTERVAL_MS, TimeUnit.MILLISECONDS)))
                .onErrorResumeNext(error -> error instanceof IOException ? Single.just(false) : Single.error(error));
    }
}
