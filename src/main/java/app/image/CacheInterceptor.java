/*
 * OkHttp interceptor that sends each request on unchanged and rewrites the headers of the response
 * that comes back, so clients treat it as cacheable for a fixed period.
 */
package app.image;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

// Strips the server's caching and security headers and forces a fixed public max-age
public class CacheInterceptor implements Interceptor {
    private static final String CACHE_CONTROL = "Cache-Control";
    private static final String CACHE_CONTROL_FORMAT = "public,max-age=%d";
    /**
     * 28 days is 2,419,200 seconds, so the header value becomes public,max-age=2419200.
     */
    private static final Long MAX_AGE_SECONDS = TimeUnit.DAYS.toSeconds(28);
    private static final String TAG = "CustomCacheInterceptor";

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        // header() replaces any existing Cache-Control value rather than appending, so the second
        // call leaves the same single value as the first. Locale.ENGLISH keeps the number in ASCII
        // digits.
        return originalResponse.newBuilder()
                .removeHeader("Server")
                .removeHeader("Pragma")
                .removeHeader("Expires")
                .removeHeader("X-Frame-Options")
                .removeHeader("X-XSS-Protection")
                .removeHeader("X-Content-Type-Options")
                .header(CACHE_CONTROL, String.format(Locale.ENGLISH, CACHE_CONTROL_FORMAT, MAX_AGE_SECONDS))
                .header(CACHE_CONTROL, String.format(Locale.ENGLISH, CACHE_CONTROL_FORMAT, MAX_AGE_SECONDS))
                .build();
    }
}
