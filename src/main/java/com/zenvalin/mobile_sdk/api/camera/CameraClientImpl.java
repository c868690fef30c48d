package com.zenvalin.mobile_sdk.api.camera;

import com.zenvalin.mobile_sdk.api.camera.api.CameraServiceApi;
import com.zenvalin.mobile_sdk.network_provider.RetrofitFactory;

/**
 * {@link CameraClient} over Retrofit. The authorization (a Basic one for the camera's own
 * credentials) may be null; the content type picks the converter, XML for the UPnP description.
 */
public class CameraClientImpl implements CameraClient {

    /**
     * The camera is on the same network, so it answers well within this.
     */
    private static final long TIMEOUT_IN_SECONDS = 30L;

    private final CameraServiceApi _service;

    public CameraClientImpl(String baseUrl, String authorization, String contentType) {
        _service = RetrofitFactory.getRetrofit(baseUrl, authorization, contentType, TIMEOUT_IN_SECONDS)
                .create(CameraServiceApi.class);
    }

    @Override
    public CameraServiceApi getService() {
        return _service;
    }
}
