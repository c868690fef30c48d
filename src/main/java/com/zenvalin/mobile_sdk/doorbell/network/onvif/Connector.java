/*
 * Builds OkHttp clients for the onvif code with 30-second connect, write and read timeouts and an
 * always-on logging interceptor. The hostname verifier accepts a TLS session only for the exact
 * host of the given URL.
 */
package com.zenvalin.mobile_sdk.doorbell.network.onvif;

import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class Connector {

    public static OkHttpClient createClient(String url) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS);

        addHostnameVerifier(okHttpClientBuilder, url);

        okHttpClientBuilder.addInterceptor(NetworkUtils.getLoggingInterceptor());

        return okHttpClientBuilder.build();
    }

    private static void addHostnameVerifier(OkHttpClient.Builder okHttpClientBuilder, String url) {
        okHttpClientBuilder.hostnameVerifier((s, sslSession) -> verifyHostname(s, sslSession, url));
    }

    private static boolean verifyHostname(String s, SSLSession sslSession, String urlStr) {
        try {
            String serverName = new URL(urlStr).getHost();
            return s.equals(serverName)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
