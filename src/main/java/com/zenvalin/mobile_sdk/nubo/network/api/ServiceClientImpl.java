/*
 * Builds a Retrofit-backed CameraService that talks HTTPS to the camera at a configurable device
 * address. Each getCameraService call assembles a fresh OkHttpClient from several parts: a TLS
 * socket factory and trust manager built from a certificate bundled as a raw resource, and a
 * header interceptor carrying the client secret. It also uses a direct connection with no proxy, a
 * DNS resolver bound to the given Android Network, and a hostname verifier for the host parsed
 * from the base URL. Nothing is cached between calls, so each service owns its own client.
 */
package com.zenvalin.mobile_sdk.nubo.network.api;

import android.content.Context;
import android.net.Network;
import android.os.Build;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.R;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.service.CameraService;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * {@link ServiceClient} interface implementation for Nubo network access.
 */
public class ServiceClientImpl
    implements ServiceClient
{
    private static final String TAG = "ServiceClientImpl";
    private static final String TLS = "TLS";
    /**
     * The setting (a system property) that points the SDK at another address of the camera; the
     * fixed device address is its default.
     */
    public static final String DEVICE_ADDRESS_SETTING = "nubo.nuboCamera.address";
    private static final String DEVICE_ADDRESS = "192.168.200.1";
    private static final String X_CLIENT_SECRET = "X-ClientSecret";
    /**
     * Alias under which the bundled certificate is stored in the in-memory key store.
     */
    private static final String CERTIFICATE_ALIAS = "ca";

    /**
     * Two minutes in milliseconds, 120000, used alike for the connect, write and read timeouts.
     */
    private static final int TIMEOUT = (int) (TimeUnit.MINUTES.toMillis(2));

    @NonNull
    private Response addHeaderToRequest(Interceptor.Chain chain, String key, String value)
            throws IOException
    {
        // Every request gets an Accept header allowing any type, plus the given header, and then
        // continues down the chain; the response comes back untouched.
        Response originalResponse = chain.proceed(
                chain.request().newBuilder()
                    .addHeader("Accept", "*/*")
                    .addHeader(key, value)
                    .build());

        return originalResponse;
    }

    private Certificate getCertificate(final Context context)
    {
        Certificate certificate = null;

        // The certificate comes from the bundled raw resource. If parsing fails the error is
        // logged and null is returned, and the stream is closed in both cases.
        InputStream inputStream = context.getResources().openRawResource(R.raw.nubo_cam);

        try
        {
            CertificateFactory certificateFactory =
                    CertificateFactory.getInstance("X.509");
            certificate = certificateFactory.generateCertificate(inputStream);
        }
        catch (CertificateException exception)
        {
            Log.e(TAG, "getCertificate: ", exception);
        }

        try
        {
            inputStream.close();
        }
        catch (IOException exception)
        {
            Log.e(TAG, "getCertificate: ", exception);
        }

        return certificate;
    }

    /**
     * The device's base URL. The host name given to the hostname verifier is also taken from it.
     */
    private static String getDeviceBaseUrl()
    {
        return "https://" + System.getProperty(DEVICE_ADDRESS_SETTING, DEVICE_ADDRESS);
    }

    @NonNull
    private String getHostName()
    {
        // Falls back to an empty string when the URL cannot be parsed. Only the host part is kept,
        // so a setting of host:8443 yields host without the port.
        String hostname = "";

        try
        {
            hostname =  (new URL(getDeviceBaseUrl())).getHost();
        }
        catch (MalformedURLException exception)
        {
            // Falls back to an empty host name.
        }

        return hostname;
    }

    private KeyStore getKeyStore(final Context context)
    {
        KeyStore keyStore = null;
        try
        {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null starts an empty key store, so the single entry added next under
            // the alias is the only certificate it holds.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(CERTIFICATE_ALIAS, getCertificate(context));
        }
        catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException exception)
        {
            Log.e(TAG, "getKeyStore: ", exception);
        }

        return keyStore;
    }

    @NonNull
    private OkHttpClient getOkHttpClientForCamera(final Context context, final Network network, final String clientSecret)
    {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        okHttpClient.connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClient.writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClient.readTimeout(TIMEOUT, TimeUnit.MILLISECONDS);

        // Application interceptors run in the order added, so the logging interceptor added later
        // already sees the Accept and secret headers.
        okHttpClient.addInterceptor((chain) -> addHeaderToRequest(chain, X_CLIENT_SECRET, clientSecret));

        // The socket factory and the trust manager each build their own key store, so the
        // certificate resource is read twice per client. Both trust only the bundled certificate
        // rather than the system roots.
        okHttpClient.sslSocketFactory(getSocketFactory(context), getTrustManager(context));
        // Connections go straight to the camera, ignoring any proxy configured on the device.
        okHttpClient.proxy(Proxy.NO_PROXY);
        // Host names resolve through the given Network; see NetworkDns.
        okHttpClient.dns(new NetworkDns(network));
        okHttpClient.hostnameVerifier(NetworkUtils.getHostnameVerifier(getHostName()));

        if (Log.isLoggingEnabled())
        {
            okHttpClient.addInterceptor(NetworkUtils.getLoggingInterceptor());
        }

        return okHttpClient.build();
    }

    @NonNull
    private Retrofit getRetrofitForCamera(Context context, Network network, String clientSecret)
    {
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(getDeviceBaseUrl());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        // createAsync makes the returned reactive types run the HTTP call through OkHttp's own
        // dispatcher instead of the subscribing thread.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync());
        retrofitBuilder.client(getOkHttpClientForCamera(context, network, clientSecret));

        return retrofitBuilder.build();
    }

    private SSLSocketFactory getSocketFactory(final Context context)
    {
        SSLSocketFactory socketFactory = null;
        try
        {
            KeyStore keyStore = getKeyStore(context);

            // Create a TrustManager that trusts the CAs in our keyStore
            TrustManagerFactory trustManagerFactory;
            trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Create an SSL-Context that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance(TLS);
            // Null key managers mean the client presents no certificate of its own; only the
            // server is verified.
            sslContext.init(null, trustManagers, null);
            socketFactory = sslContext.getSocketFactory();
        }
        catch(Exception exception)
        {
            Log.e(TAG, "getSocketFactory: ", exception);
        }

        return socketFactory;
    }

    private X509TrustManager getTrustManager(final Context context)
    {
        X509TrustManager trustManager = null;

        try
        {
            KeyStore keyStore = getKeyStore(context);

            // Create a TrustManager that trusts the CAs in our keyStore
            TrustManagerFactory trustManagerFactory;
            trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // Takes the first trust manager the default-algorithm factory returns and casts it;
            // any failure is logged and null is returned.
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        }
        catch(Exception exception)
        {
            Log.e(TAG, "getTrustManager: ", exception);
        }

        return trustManager;
    }

    @Override
    public CameraService getCameraService(Context context, Network network, String clientSecret)
    {
        // Builds a new Retrofit and OkHttpClient on every call, so the device address property and
        // the certificate are read afresh each time.
        return (getRetrofitForCamera(context, network, clientSecret)).create(CameraService.class);
    }

    /**
     * Resolves host names on one specific Android Network, so lookups use that network rather than
     * the device default.
     */
    public static class NetworkDns
            implements Dns
    {
        private Network _network = null;

        private NetworkDns(Network network)
        {
            _network = network;
        }

        @NonNull
        @Override
        public List<InetAddress> lookup(@NonNull String hostname)
                throws UnknownHostException
        {
            // Network lookups need API 21. Older devices and a null network delegate to Dns.SYSTEM.
            if ((_network == null) || (Build.VERSION.SDK_INT < 21))
            {
                return Dns.SYSTEM.lookup(hostname);
            }

            // Network.getAllByName returns every address for the host on that network, wrapped as
            // a fixed-size list.
            return Arrays.asList(_network.getAllByName(hostname));
        }
    }
}
