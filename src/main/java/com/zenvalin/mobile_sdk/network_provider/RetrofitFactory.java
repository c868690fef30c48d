package com.zenvalin.mobile_sdk.network_provider;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * {@link RetrofitFactory} provides a Retrofit instance set up to use {@link HeaderInterceptor}
 */
public class RetrofitFactory {

    public static final String APPLICATION_XML = "application/xml";
    public static final String APPLICATION_JSON = "application/json";
    private static final String ACCEPT = "Accept";
    private static final String AUTHORIZATION = "Authorization";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String WILD_CARD = "*/*";

    /**
     * {@link HeaderInterceptor} is an {@link Interceptor}
     * that sets the Accept, Authorization and Content-Type headers of a request
     */
    public static class HeaderInterceptor implements Interceptor {

        private final String _authorization;
        private final String _contentType;

        public HeaderInterceptor(String authorization, String contentType) {
            _authorization = authorization;
            _contentType = contentType;
        }

        @NonNull
        @Override
        public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder().header(ACCEPT, WILD_CARD);

            if (!TextUtils.isEmpty(_authorization)) {
                builder.header(AUTHORIZATION, _authorization);
            }

            if (!TextUtils.isEmpty(_contentType)) {
                builder.header(CONTENT_TYPE, _contentType);
            }

            return chain.proceed(builder.build());
        }
    }

    /**
     * Gets the hostname of a URL.
     *
     * @param baseUrl The URL to get the hostname from.
     * @return Returns the hostname, or an empty string if the URL is malformed.
     */
    private static String getHostName(String baseUrl) {
        try {
            URL u = new URL(baseUrl);
            return u.getHost();
        } catch (MalformedURLException ex) {
            return "";
        }
    }

    /**
     * Creates a {@link Retrofit} instance to use the {@link HeaderInterceptor}.
     *
     * @param baseUrl                base url
     * @param authorization          Authorization header
     * @param contentType            Content Type Header
     * @param timeoutShouldInSeconds Connect and read timeout, in seconds
     * @return Instance of {@link Retrofit} set up to use interceptor.
     */
    public static Retrofit getRetrofit(String baseUrl, String authorization, String contentType, long timeoutShouldInSeconds) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("baseUrl cannot be null or empty");
        }

        // Retrofit uses the first converter that handles a type. Because the scalars converter is
        // added first, String and primitive bodies go through it even when Gson or XML is also
        // added.
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl);

        // Only the exact strings "application/json" and "application/xml" add a converter. A value
        // like "application/json; charset=utf-8" leaves only the scalars converter.
        if (!TextUtils.isEmpty(contentType)) {
            switch (contentType) {
                case APPLICATION_JSON:
                    builder.addConverterFactory(GsonConverterFactory.create());
                    break;
                case APPLICATION_XML:
                    builder.addConverterFactory(SimpleXmlConverterFactory.create());
                    break;
                default:
                    break;
            }
        }

        // The verifier accepts only the host of baseUrl. One timeout value is passed to both time
        // limits.
        OkHttpClient.Builder clientBuilder = new OkHttpClient()
                .newBuilder()
                .addNetworkInterceptor(new HeaderInterceptor(authorization, contentType))
                .hostnameVerifier(NetworkUtils.getHostnameVerifier(getHostName(baseUrl)))
                .readTimeout(timeoutShouldInSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutShouldInSeconds, TimeUnit.SECONDS);

        // Request and response logging is attached only when SDK logging is on.
        if (Log.isLoggingEnabled()) {
            clientBuilder.addInterceptor(NetworkUtils.getLoggingInterceptor());
        }

        builder.client(clientBuilder.build());
        return builder.build();
    }
}
