/*
 * Builds OkHttp clients and a Picasso instance for image loading. Both builders get a disk cache
 * in the app cache directory, the user request headers plus Accept: image/jpeg, the fixed
 * Cache-Control rewrite, 30-second timeouts and connection retry. Below API 22 they also get a TLS
 * 1.2 socket factory and connection specs. init installs one Picasso built this way as the
 * process-wide singleton, guarded by a static flag. createClient adds CacheInterceptor at both
 * network and application level, while the Picasso client uses it only at network level.
 */
package app.image;

import android.content.Context;
import android.os.Build;

import app.mobile.sdk.core.remote.api.factory.header.ApiType;
import app.mobile.sdk.core.remote.api.factory.header.RequestHeaders;
import app.mobile.sdk.core.remote.tls.TlsSocketFactory;
import app.shared.core.common.logging.Logger2;

import androidx.annotation.NonNull;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class PicassoDownloader {
    private static final String TAG = "PicassoCustomDownloader";
    /**
     * Static for the whole process; once true, init returns at once.
     */
    private static boolean initialized;
    private static final int TIMEOUT_SECONDS = 30;

    // Enables TLS 1.2 on devices where it is not on by default
    private static void configureTls(OkHttpClient.Builder clientBuilder) {
        // Any exception here is caught and only logged, so the client is still built, keeping
        // whichever steps ran before the failure.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            sslContext.init(null, null, null);
            clientBuilder.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), getDefaultTrustManager());
            // The TLS 1.2 spec comes first, then the stock specs COMPATIBLE_TLS and CLEARTEXT.
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build();
            List<ConnectionSpec> specs = new ArrayList<>();
            specs.add(cs);
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);
            clientBuilder.connectionSpecs(specs);
        } catch (Exception exc) {
            Logger2.debug("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
        }
    }

    @NonNull
    private static Cache createCache(Context context, int maxSize) {
        // maxSize is in bytes; init passes Integer.MAX_VALUE, so that cache is capped at
        // 2,147,483,647 bytes.
        return new Cache(context.getCacheDir(), maxSize);
    }

    /**
     * Returns the single X509TrustManager of the default factory. More than one manager, or one of
     * another type, throws IllegalStateException, which is not caught here and reaches the catch
     * in configureTls. A NoSuchAlgorithmException or KeyStoreException is logged and null is
     * returned.
     */
    private static X509TrustManager getDefaultTrustManager() {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system default trust store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            Logger2.debug(TAG, "getDefaultTrustManager: ", e);
        }

        return trustManager;
    }

    /**
     * Application interceptors handle the request in the order added, CacheInterceptor then
     * ImageHeaderInterceptor. The network CacheInterceptor rewrites the response before it reaches
     * the cache.
     */
    public static OkHttpClient createClient(Context context, int cacheSize) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addNetworkInterceptor(new CacheInterceptor())
                .addInterceptor(new CacheInterceptor())
                .cache(createCache(context, cacheSize))
                .addInterceptor(new ImageHeaderInterceptor())
                .retryOnConnectionFailure(true)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // API level 22 is Android 5.1; only older devices get the TLS setup.
        if (Build.VERSION.SDK_INT < 22) {
            configureTls(clientBuilder);
        }
        return clientBuilder.build();
    }

    /**
     * Same setup as createClient but without the application-level CacheInterceptor; the result is
     * wrapped for Picasso instead of returned raw.
     */
    private static OkHttp3Downloader createDownloaderClient(Context context, int cacheSize) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addNetworkInterceptor(new CacheInterceptor())
                .cache(createCache(context, cacheSize))
                .addInterceptor(new ImageHeaderInterceptor())
                .retryOnConnectionFailure(true)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);

        if (Build.VERSION.SDK_INT < 22) {
            configureTls(clientBuilder);
        }

        return new OkHttp3Downloader(clientBuilder.build());
    }

    public static Picasso createPicasso(Context context, int cacheSize) {
        OkHttp3Downloader downloader = createDownloaderClient(context, cacheSize);
        return new com.squareup.picasso.Picasso.Builder(context).downloader(downloader).build();
    }

    /**
     * Picasso throws if setSingletonInstance is called once a singleton exists, so this must run
     * before any code obtains the default Picasso. The flag makes repeat calls harmless.
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before building, so if createPicasso throws, later calls still return
        // early and install nothing.
        initialized = true;
        Picasso instance = createPicasso(context, Integer.MAX_VALUE);

        com.squareup.picasso.Picasso.setSingletonInstance(instance);
    }

    /**
     * Copies each header from RequestHeaders for ApiType.User onto the request, replacing
     * same-named ones already there. It then sets Accept to image/jpeg, which wins even if the map
     * also supplied Accept.
     */
    public static class ImageHeaderInterceptor implements Interceptor {
        private static final String ACCEPT_HEADER = "Accept";
        private static final String IMAGE_JPEG = "image/jpeg";

        /**
         * Private, but PicassoDownloader as the enclosing class can still create it.
         */
        private ImageHeaderInterceptor() {}

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Map<String, String> headersMap = RequestHeaders.getHeaders(ApiType.User);
            Request.Builder requestBuilder = request.newBuilder();
            for (Map.Entry<String, String> header : headersMap.entrySet()) {
                requestBuilder.header(header.getKey(), header.getValue());
            }
            requestBuilder.header(ACCEPT_HEADER, IMAGE_JPEG);
            return chain.proceed(requestBuilder.build());
        }
    }
}
