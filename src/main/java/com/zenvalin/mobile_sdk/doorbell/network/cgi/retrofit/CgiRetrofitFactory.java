/*
 * Builds a Retrofit instance for the CGI API with RxJava2 call adapters and an OkHttp client. The
 * client answers auth challenges with digest credentials and pins hostname checks to the host of
 * the given URL.
 */
package com.zenvalin.mobile_sdk.doorbell.network.cgi.retrofit;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class CgiRetrofitFactory {

    /**
     * Returns "" for a malformed URL instead of throwing, so building the client never fails on
     * the host lookup.
     */
    private static String getHostName(String urlStr) {
        try {
            return new URL(urlStr).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    public static Retrofit getRetrofit(@NonNull String url, @NonNull String username, @NonNull String password) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(url);

        // OkHttp calls the authenticator when a response is 401, letting DigestAuthenticator retry
        // the request with credentials.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient()
                .newBuilder()
                .authenticator(new DigestAuthenticator(username, password))
                .hostnameVerifier(NetworkUtils.getHostnameVerifier(getHostName(url)));

        // The logging interceptor is added only when SDK logging is on.
        if (Log.isLoggingEnabled()) {
            okHttpClientBuilder.addInterceptor(NetworkUtils.getLoggingInterceptor());
        }

        builder.client(okHttpClientBuilder.build());

        return builder.build();
    }
}
