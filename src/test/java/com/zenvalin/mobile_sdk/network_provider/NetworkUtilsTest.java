/*
 * Maps HTTP failures and I/O exceptions to SDK errors and checks the code, subcode and detail that
 * each one gets. httpError fakes the Retrofit exception with a chosen status, content type and
 * body.
 */
package com.zenvalin.mobile_sdk.network_provider;

import static org.junit.Assert.assertEquals;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;

import org.junit.Test;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

public class NetworkUtilsTest {

    @Test
    public void mapsServerAndNetworkFailuresToSdkErrors() {
        // A JSON error body names the code itself; the subcode tells which call failed.
        MobileSdkError duplicate = MobileSdkErrorFactory.getAddCloudCamError(httpError(409, "application/json",
                "{\"code\":5,\"title\":\"Duplicate\",\"detail\":\"A camera with this MAC is already added\"}"),
                MobileSdkError.ApiCode.POST_CAMERAS.value(), MobileSdkError.MobileSdkErrorVersion.VERSION_1.value());
        assertEquals(5, duplicate.getCode());
        assertEquals("1.a.1.5.20", duplicate.getSubcode());
        // Other bodies: the code follows the HTTP status, with the body as the detail.
        MobileSdkError notFound = NetworkUtils.getMobileSdkErrorByThrowable(httpError(404, "text/plain", "no such camera"));
        assertEquals(4, notFound.getCode());
        assertEquals("no such camera", notFound.getDetailMessage());
        // A 504 yields 14 here, not the code 1 in its JSON body.
        assertEquals(14, NetworkUtils.getMobileSdkErrorByThrowable(httpError(504, "application/json", "{\"code\":1}")).getCode());
        // With no HTTP response at all, a refused connection gives code 2.
        assertEquals(2, NetworkUtils.getMobileSdkErrorByThrowable(new IOException("Connection refused")).getCode());
    }

    private static HttpException httpError(int status, String contentType, String body) {
        // OkHttp's Response.Builder needs a code, message, protocol and request before build(), so
        // a loopback request is set although nothing is sent. The content type goes both on the
        // body and in the header.
        return new HttpException(Response.error(ResponseBody.create(MediaType.get(contentType), body),
                new okhttp3.Response.Builder().code(status).message("Error").protocol(okhttp3.Protocol.HTTP_1_1)
                        .header("Content-Type", contentType)
                        .request(new okhttp3.Request.Builder().url("http://127.0.0.1/").build()).build()));
    }
}
