package app.mobile.sdk.core.remote.api.factory.client;

import app.mobile.sdk.core.remote.api.factory.header.ApiType;
import app.mobile.sdk.core.remote.api.factory.header.RequestHeaders;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds the OkHttp clients of the app's API: each request gets the headers of its client type
 * (read at the time of the request, so a sign-in is seen at once).
 */
public final class RetrofitClientFactory {

    private RetrofitClientFactory() {
    }

    /**
     * @param timeoutMs the connect and the read timeout
     * @param debug     logs each request and answer
     */
    public static OkHttpClient createClient(String baseUrl, ApiType apiType, long timeoutMs, boolean debug) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : RequestHeaders.getHeaders(apiType).entrySet()) {
                        request.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(request.build());
                })
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        if (debug) {
            builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        return builder.build();
    }
}
