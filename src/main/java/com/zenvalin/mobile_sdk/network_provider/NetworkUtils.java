package com.zenvalin.mobile_sdk.network_provider;

import android.util.Base64;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.network_provider.error.RequestError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

/**
 * {@link NetworkUtils} defines useful static methods used across various network
 * applications.
 */
public class NetworkUtils {

    public static final int DEFAULT_HTTPS_PORT = 443;

    public static final int HTTP_CODE_BAD_REQUEST = 400;
    public static final int HTTP_CODE_UNAUTHORIZED = 401;
    public static final int HTTP_CODE_FORBIDDEN = 403;
    public static final int HTTP_CODE_NOT_FOUND = 404;
    public static final int HTTP_CODE_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_CODE_CONFLICT = 409;
    public static final int HTTP_CODE_INTERNAL_SERVER_ERROR = 500;
    public static final int HTTP_CODE_GATEWAY_TIMEOUT = 504;
    public static final String ACCESS_TOKEN_AUTHORIZATION = "ANDROID:ANDROID";

    private static final String LOG_TAG = "NetworkUtils";
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String HTML_CONTENT_TYPE = "text/html";
    private static final String TEXT_CONTENT_TYPE = "text/plain";
    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Gets a logging interceptor instance.
     *
     * @return Returns a logging interceptor.
     */
    public static Interceptor getLoggingInterceptor() {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        return logger;
    }

    /**
     * Gets an authorization interceptor instance.
     *
     * @return Returns an authorization interceptor.
     */
    public static Interceptor getAuthorizationInterceptor(final String authorization) {
        return chain -> {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .addHeader("Authorization", authorization)
                    .build();

            return chain.proceed(request);
        };
    }

    /**
     * Gets a basic authorization from an email and a password.
     *
     * @param content The email and password content.
     * @return Returns the encoded authorization.
     */
    public static String getBasicAuthorization(String content) {
        // NO_WRAP keeps the value on one line, as a header value needs. The standard alphabet with
        // '+' and '/' is used. getBytes() uses the platform default charset, which is UTF-8 on
        // Android. Example: "a:b" gives "Basic YTpi".
        int encodingFlags = Base64.NO_WRAP;
        return "Basic " + Base64.encodeToString(content.getBytes(), encodingFlags);
    }

    /**
     * Gets a token authorization from an access token.
     *
     * @param accessToken The access token.
     * @return Returns the formatted authorization.
     */
    public static String getTokenAuthorization(String accessToken) {
        // A null token gives the text "Bearer null" rather than an exception.
        return "Bearer " + accessToken;
    }

    /**
     * Gets a mobile sdk error by HTTP code.
     *
     * @param code             The HTTP code.
     * @param detailedErrorMsg A detailed error.
     * @return Returns a mobile sdk error.
     */
    public static MobileSdkError getMobileSdkErrorByHttpCode(int code, String detailedErrorMsg) {
        // Codes not listed, including 405 and 500, map to error 1.
        switch (code) {
            case HTTP_CODE_BAD_REQUEST:
                return MobileSdkErrorFactory.getErrorByCode(3, detailedErrorMsg);
            case HTTP_CODE_UNAUTHORIZED:
                return MobileSdkErrorFactory.getErrorByCode(8, detailedErrorMsg);
            case HTTP_CODE_FORBIDDEN:
                return MobileSdkErrorFactory.getErrorByCode(9, detailedErrorMsg);
            case HTTP_CODE_NOT_FOUND:
                return MobileSdkErrorFactory.getErrorByCode(4, detailedErrorMsg);
            case HTTP_CODE_CONFLICT:
                return MobileSdkErrorFactory.getErrorByCode(5, detailedErrorMsg);
            case HTTP_CODE_GATEWAY_TIMEOUT:
                return MobileSdkErrorFactory.getErrorByCode(14, detailedErrorMsg);
        }
        return MobileSdkErrorFactory.getErrorByCode(1, detailedErrorMsg);
    }

    /**
     * Gets a mobile sdk error by HTTP exception.
     *
     * @param defaultMobileSdkErrorId The mobile sdk error if any concern with the http exception's body/code arises.
     * @param e                       The http exception.
     * @return Returns a mobile sdk error.
     */
    public static MobileSdkError getMobileSdkErrorByHttpException(int defaultMobileSdkErrorId, HttpException e) {
        retrofit2.Response<?> response = e.response();
        // The body is read once here. The error keeps the caller's default id, takes only the
        // title from the JSON, and keeps the raw body as its detail.
        if (response.errorBody() != null) {
            try {
                String responseBodyErrorMessage = response.errorBody().string();
                RequestError requestError = new Gson().fromJson(responseBodyErrorMessage, RequestError.class);
                if (requestError != null) {
                    return new MobileSdkError(defaultMobileSdkErrorId, requestError.getTitle(), responseBodyErrorMessage, "");
                }
            } catch (IOException | JsonSyntaxException ex) {
                Log.e(LOG_TAG, "Failed to parse response: " + ex.getMessage());
            }
        }
        // Reached when there is no body, the body cannot be read or parsed, or it parses to null,
        // as an empty body does. The default id is not used on this path.
        return getMobileSdkErrorByHttpCode(e.code(), e.message());
    }

    /**
     * Gets a mobile sdk error from a throwable.
     * The throwable is checked for several cases:
     * <p>
     * 1. The throwable already represents a MobileSdkError
     * 2. The throwable represents a HttpException
     * 3. The throwable represents another exception
     *
     * @param throwable The throwable to get an error.
     * @return Returns a mobile sdk error.
     */
    public static MobileSdkError getMobileSdkErrorByThrowable(Throwable throwable) {
        // A MobileSdkError passed in is returned as is, without being wrapped.
        if (throwable instanceof MobileSdkError) {
            return (MobileSdkError) throwable;
        }
        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            // Special case: a gateway timeout is mapped by its code only.
            if (exception.code() == HTTP_CODE_GATEWAY_TIMEOUT) {
                return getMobileSdkErrorByHttpCode(exception.code(), exception.message());
            }

            // A 504 never gets this far, so its body is left unread.
            retrofit2.Response<?> response = exception.response();
            if (response.errorBody() != null) {
                try {
                    String errorMessage = new String(response.errorBody().bytes());
                    Headers headers = ((HttpException) throwable).response().headers();
                    // contains() also matches values such as "application/json; charset=utf-8".
                    // Only JSON bodies are parsed, and their own code, not the HTTP status,
                    // becomes the error id.
                    if (headers.get(CONTENT_TYPE) != null && headers.get(CONTENT_TYPE).contains(JSON_CONTENT_TYPE)) {
                        // The error body has already been consumed above, so parse the text read from it.
                        RequestError requestError = new Gson().fromJson(errorMessage, RequestError.class);
                        // JSON without a code falls back to the status mapping, with the raw body
                        // as the detail.
                        if (requestError != null && requestError.getCode() != null) {
                            return new MobileSdkError(requestError.getCode(), requestError.getTitle(), errorMessage, "");
                        }
                    }
                    // A body that is not JSON still goes to the caller, as the detail of the
                    // status-mapped error.
                    return getMobileSdkErrorByHttpCode(exception.code(), errorMessage);
                } catch (IOException | JsonSyntaxException e) {
                    Log.e(LOG_TAG, "Failed to parse response: " + e.getMessage());
                }
            }
            return getMobileSdkErrorByHttpCode(exception.code(), exception.message());
        }
        // Any other throwable, network failures included, becomes error 2 with its message, which
        // may be null.
        return MobileSdkErrorFactory.getErrorByCode(2, throwable.getMessage(), "");
    }

    /**
     * Gets a hostname verifier.
     *
     * @param authorizedHostname The authorized hostname.
     * @return Returns a hostname verifier.
     */
    public static HostnameVerifier getHostnameVerifier(final String authorizedHostname) {
        // String.equals makes the match exact and case-sensitive. Every other hostname fails
        // verification.
        return (hostname, session) -> hostname.equals(authorizedHostname);
    }

    /**
     * Verifies that the throwable relates to a network connection error.
     *
     * @param throwable The throwable.
     * @return Returns true if the throwable is related to a network connection error.
     */
    public static boolean isNetworkConnectionError(Throwable throwable) {
        // Only failed name lookups count here. Other IOExceptions, such as timeouts, return false.
        return (throwable instanceof UnknownHostException);
    }

    /**
     * Verifies that a throwable is indeed representing an HttpException error
     * which is not re-triable.
     * For instance, authentication or forbidden requests cannot be retried.
     *
     * @param throwable The throwable.
     * @return Returns true if the throwable cannot be re-tried.
     */
    public static boolean isFatalErrorFromThrowable(Throwable throwable) {
        // 405 counts as fatal here even though the status mapping treats it as the generic error
        // 1. 500 and 504 are not fatal, so callers may retry them.
        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            switch (exception.code()) {
                case HTTP_CODE_BAD_REQUEST:
                case HTTP_CODE_UNAUTHORIZED:
                case HTTP_CODE_FORBIDDEN:
                case HTTP_CODE_NOT_FOUND:
                case HTTP_CODE_CONFLICT:
                case HTTP_CODE_METHOD_NOT_ALLOWED: {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Logs the response of a call.
     *
     * @param loggingTag The tag to log the response under.
     * @param call       The request to log.
     */
    public static void logResponse(final String loggingTag, Call<ResponseBody> call) {
        // Returns at once and the outcome is only logged later. On Android, Retrofit runs these
        // callbacks on the main thread by default.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // An error status or an empty body logs only the code and message; no body is
                // read.
                if (!response.isSuccessful() || response.body() == null) {
                    Log.e(loggingTag, "Response unsuccessful::" + response.code() + "::" + response.message());
                    return;
                }
                ResponseBody responseBody = response.body();
                try {
                    Log.d(loggingTag, "Response successful::" + responseBody.string());
                } catch (IOException e) {
                    Log.e(loggingTag, "Failed to read response body::" + e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(loggingTag, "Failed to send request::" + t.getMessage(), t);
            }
        });
    }
}
