package com.zenvalin.mobile_sdk.doorbell.network.onvif;

import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSession;

import l.b0;

public class Connector {

    public static b0 createClient(String url) {
        b0.b_2 okHttpClientBuilder = new b0.b_2()
                .i(30L, TimeUnit.SECONDS)
                .J(30L, TimeUnit.SECONDS)
                .C(30L, TimeUnit.SECONDS);

        addHostnameVerifier(okHttpClientBuilder, url);

        okHttpClientBuilder.a(NetworkUtils.getLoggingInterceptor());

        return okHttpClientBuilder.d();
    }

    private static void addHostnameVerifier(b0.b_2 okHttpClientBuilder, String url) {
        okHttpClientBuilder.t((s, sslSession) -> verifyHostname(s, sslSession, url));
    }

    private static boolean verifyHostname(String s, SSLSession sslSession, String urlStr) {
        try {
            String serverName = new URL(urlStr).getHost();
            return s.equals(serverName);
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
