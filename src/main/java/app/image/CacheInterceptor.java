package app.image;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import l.h0;
import l.w;

// Strips the server's caching and security headers and forces a fixed public max-age
public class CacheInterceptor implements w {
    private static final String CACHE_CONTROL = "Cache-Control";
    private static final String CACHE_CONTROL_FORMAT = "public,max-age=%d";
    /**
     * 28 days is 2419200 seconds, so the header reads public,max-age=2419200.
     */
    private static final Long MAX_AGE_SECONDS = TimeUnit.DAYS.toSeconds(28);
    private static final String TAG = "CustomCacheInterceptor";

    /**
     * The cache lifetime is set on every response, whatever the server sent.
     */
    @Override public h0 intercept(w.a_2 chain) throws IOException {
        h0 originalResponse = chain.e(chain.request());
        return originalResponse.q()
                .p("Server")
                .p("Pragma")
                .p("Expires")
                .p("X-Frame-Options")
                .p("X-XSS-Protection")
                .p("X-Content-Type-Options")
                .i(CACHE_CONTROL, String.format(Locale.ENGLISH, CACHE_CONTROL_FORMAT, MAX_AGE_SECONDS))
                .i(CACHE_CONTROL, String.format(Locale.ENGLISH, CACHE_CONTROL_FORMAT, MAX_AGE_SECONDS))
                .c();
    }
}
