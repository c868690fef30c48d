package app.image;

import android.content.Context;
import android.os.Build;

import app.mobile.sdk.core.remote.api.factory.header.ApiType;
import app.mobile.sdk.core.remote.api.factory.header.RequestHeaders;
import app.mobile.sdk.core.remote.tls.TlsSocketFactory;
import app.shared.core.common.logging.Logger2;

import androidx.annotation.NonNull;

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

import l.b0;
import l.f0;
import l.k0;
import l.l_2;
import l.w;

public class PicassoDownloader {
    private static final String TAG = "PicassoCustomDownloader";
    private static boolean initialized;
    /**
     * In seconds; used for both timeout settings on each builder.
     */
    private static final int TIMEOUT_SECONDS = 30;

    // Enables TLS 1.2 on devices where it is not on by default
    private static void configureTls(b0.b_2 clientBuilder) {
        try {
            // Null arguments make init use the platform default key managers, trust managers and
            // random source.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            clientBuilder.I(new TlsSocketFactory(sslContext.getSocketFactory()), getDefaultTrustManager());
            // The TLS 1.2 spec comes first, then the stock specs l_2.e and l_2.f.
            l_2 cs = new l_2.a_2(l_2.d).h(k0.TLS_1_2).c();
            List<l_2> specs = new ArrayList<>();
            specs.add(cs);
            specs.add(l_2.e);
            specs.add(l_2.f);
            clientBuilder.l(specs);
        } catch (Exception exc) {
            Logger2.debug("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
        }
    }

    @NonNull
    private static l.c_2 createCache(Context context, int maxSize) {
        // Stored under the app's cache directory, which the system may clear.
        return new l.c_2(context.getCacheDir(), maxSize);
    }

    private static X509TrustManager getDefaultTrustManager() {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one X509 trust manager is accepted; anything else throws
            // IllegalStateException, which this catch does not handle.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Only these two exceptions are caught; the method then returns null.
            Logger2.debug(TAG, "getDefaultTrustManager: ", e);
        }

        return trustManager;
    }

    public static b0 createClient(Context context, int cacheSize) {
        b0.b_2 clientBuilder = new b0.b_2()
                .b(new CacheInterceptor())
                .a(new CacheInterceptor())
                .e(createCache(context, cacheSize))
                .a(new ImageHeaderInterceptor())
                .E(true)
                .C(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .i(TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // The TLS setup runs only below API 22; newer devices keep the defaults.
        if (Build.VERSION.SDK_INT < 22) {
            configureTls(clientBuilder);
        }
        return clientBuilder.d();
    }

    /**
     * Same setup as createClient, with CacheInterceptor registered once, wrapped for Picasso's
     * downloader.
     */
    private static d.f.a.a_2 createDownloaderClient(Context context, int cacheSize) {
        b0.b_2 clientBuilder = new b0.b_2()
                .b(new CacheInterceptor())
                .e(createCache(context, cacheSize))
                .a(new ImageHeaderInterceptor())
                .E(true)
                .C(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .i(TIMEOUT_SECONDS, TimeUnit.SECONDS);

        if (Build.VERSION.SDK_INT < 22) {
            configureTls(clientBuilder);
        }

        return new d.f.a.a_2(clientBuilder.d());
    }

    public static Picasso createPicasso(Context context, int cacheSize) {
        d.f.a.a_2 downloader = createDownloaderClient(context, cacheSize);
        return new com.squareup.picasso.Picasso.Builder(context).downloader(downloader).build();
    }

    public static void init(Context context) {
        // Picasso.setSingletonInstance throws if a singleton already exists, so a second call must
        // stop here.
        if (initialized) {
            return;
        }
        // Set before building, so a later call will not retry if building throws.
        initialized = true;
        // Integer.MAX_VALUE, about 2 GiB, is passed as the cache size.
        Picasso instance = createPicasso(context, Integer.MAX_VALUE);

        com.squareup.picasso.Picasso.setSingletonInstance(instance);
    }

    public static class ImageHeaderInterceptor implements w {
        private static final String ACCEPT_HEADER = "Accept";
        private static final String IMAGE_JPEG = "image/jpeg";

        /**
         * Private: only PicassoDownloader can create this interceptor.
         */
        private ImageHeaderInterceptor() {}

        @Override
        public l.h0 intercept(w.a_2 chain) throws IOException {
            f0 request = chain.request();
            // The user API headers are added to every image request.
            Map<String, String> headersMap = RequestHeaders.getHeaders(ApiType.User);
            f0.a_2 requestBuilder = request.h();
            for (Map.Entry<String, String> header : headersMap.entrySet()) {
                requestBuilder.h(header.getKey(), header.getValue());
            }
            // Added after the user headers.
            requestBuilder.h(ACCEPT_HEADER, IMAGE_JPEG);
            return chain.e(requestBuilder.b());
        }
    }
}
