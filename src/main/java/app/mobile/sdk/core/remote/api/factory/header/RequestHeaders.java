package app.mobile.sdk.core.remote.api.factory.header;

import android.text.TextUtils;

import app.api.CameraApiProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers every request to the cloud carries: JSON answers, and the signed-in session's access
 * token as a bearer authorization (none before sign-in). Both client types send the same ones.
 */
public final class RequestHeaders {

    private RequestHeaders() {
    }

    public static Map<String, String> getHeaders(ApiType apiType) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        String accessToken = new CameraApiProvider().getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }
}
