/*
 * Declares the camera management server's REST endpoints as Retrofit methods returning RxJava
 * types. Each call is a Single that emits one parsed response or an error, except deleteCamera, a
 * Completable with no body. Each path is the v2.3 or v2.4 root plus a resource path; only
 * addCameraByMac and pollAddCameraStatus use v2.4. Responses map onto the model classes, and no
 * method holds state, so calls need no fixed order.
 */
package com.zenvalin.mobile_sdk.api.server.api;

import com.zenvalin.mobile_sdk.api.server.model.AddCameraBody;
import com.zenvalin.mobile_sdk.api.server.model.AddCameraByMacBody;
import com.zenvalin.mobile_sdk.api.server.model.AddCameraStatus;
import com.zenvalin.mobile_sdk.api.server.model.Camera;
import com.zenvalin.mobile_sdk.api.server.model.CameraCredentials;
import com.zenvalin.mobile_sdk.api.server.model.CameraSlotsConfiguration;
import com.zenvalin.mobile_sdk.api.server.model.CameraStatus;
import com.zenvalin.mobile_sdk.api.server.model.DeviceType;
import com.zenvalin.mobile_sdk.api.server.model.LiveStream;
import com.zenvalin.mobile_sdk.api.server.model.PnpDetails;
import com.zenvalin.mobile_sdk.api.server.model.Pong;
import com.zenvalin.mobile_sdk.api.server.model.Recording;
import com.zenvalin.mobile_sdk.api.server.model.SnifferDeviceType;
import com.zenvalin.mobile_sdk.api.server.model.SubscriptionCapabilities;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * RX enabled API definition to access CameraManagerServer.
 */
public interface ServerServiceApi {
    String REST_V2_3 = "/rest/v2.3";
    String REST_V2_4 = "/rest/v2.4";

    @GET(REST_V2_3 + "/ping")
    Single<Pong> pingServer();

    @GET(REST_V2_3 + "/accounts/self/secret")
    Single<String> getClientSecret();

    @GET(REST_V2_3 + "/accounts/self/subscription/cameraslots")
    Single<CameraSlotsConfiguration> getCameraSlotsConfiguration();

    @GET(REST_V2_3 + "/accounts/self/subscription/capabilities")
    Single<SubscriptionCapabilities> getSubscriptionCapabilities();

    @GET(REST_V2_3 + "/deviceTypes/{deviceTypeId}/credentials")
    Single<CameraCredentials> getDefaultCredentials(@Path("deviceTypeId") int deviceTypeId);

    /**
     * The query string is fixed in the path, so every call requests the local connection block
     * that DeviceType.isDoorbell and isNubo read.
     */
    @GET(REST_V2_3 + "/deviceTypes?includeLocalConnection=true")
    Single<List<DeviceType>> getDeviceTypeList();

    @GET(REST_V2_3 + "/deviceTypes?includeSniffer=true&includeLocalConnection=true")
    Single<List<SnifferDeviceType>> getSnifferDeviceTypeList();

    /**
     * Uses POST although no body is sent; the secret is read back as a plain String.
     */
    @POST(REST_V2_3 + "/cameras/new/secret")
    Single<String> getCameraSecret();

    @GET(REST_V2_3 + "/cameras/{cameraId}/connection/credentials")
    Single<CameraCredentials> getCredentials(@Path("cameraId") long cameraId);

    @GET(REST_V2_3 + "/cameras/{cameraId}/pnpDetails")
    Single<PnpDetails> getPnpDetails(@Path("cameraId") long cameraId);

    @POST(REST_V2_3 + "/cameras")
    Single<Camera> addCamera(@Body AddCameraBody addCameraBody);

    /**
     * Same resource as addCamera but on the v2.4 root with a MAC-only body; the returned Camera id
     * is what pollAddCameraStatus takes.
     */
    @POST(REST_V2_4 + "/cameras")
    Single<Camera> addCameraByMac(@Body AddCameraByMacBody addCameraBody);

    /**
     * A Single emits once, so each subscription yields a single status snapshot; following an
     * addition to its end needs repeated calls.
     */
    @GET(REST_V2_4 + "/cameras/{cameraId}/additionStatus/poll")
    Single<AddCameraStatus> pollAddCameraStatus(@Path("cameraId") long cameraId);

    @DELETE(REST_V2_3 + "/cameras/{cameraId}")
    Completable deleteCamera(@Path("cameraId") long cameraId);

    @GET(REST_V2_3 + "/cameras/{cameraId}/status/poll")
    Single<CameraStatus> pollCameraStatus(@Path("cameraId") long cameraId);

    @GET(REST_V2_3 + "/carriers")
    Single<Carrier[]> getCarrierList();

    /**
     * The fixed includeUrlTypes list names the URL kinds requested, matching the rtspHttp,
     * rtspHttps, audioPushHttp and audioPushHttps fields of Urls.
     */
    @GET(REST_V2_3 + "/cameras/{cameraId}/streams?includeUrlTypes=rtspHttp,rtspHttps,audioPushHttp,audioPushHttps")
    Single<List<LiveStream>> getStreams(@Path("cameraId") long cameraId);

    @GET(REST_V2_3 + "/cameras/{cameraId}/recordings/{recordingId}/chunks?includeUrlTypes=mp4Http,mp4Https")
    Single<List<Recording>> getRecordingChunks(@Path("cameraId") long cameraId, @Path("recordingId") long recordingId,
            @Query("sliceStartTimestamp") String sliceStartTimestamp);
}
