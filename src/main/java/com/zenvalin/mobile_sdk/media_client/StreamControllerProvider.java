package com.zenvalin.mobile_sdk.media_client;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.rtsp.AbstractRtspClientConnection;
import com.zenvalin.mobile_sdk.media_client.rtsp.PlaybackRtspController;
import com.zenvalin.mobile_sdk.media_client.rtsp.RtspOverHttpClientConnection;
import com.zenvalin.mobile_sdk.media_client.rtsp.RtspOverTcpClientConnection;
import com.zenvalin.mobile_sdk.media_client.rtsp.RtspOverTcpSslClientConnection;
import com.zenvalin.mobile_sdk.media_client.util.Brand;
import com.zenvalin.mobile_sdk.streamer.StreamerItemDecorator;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class StreamControllerProvider {

    private static final String LOG_TAG = "StreamControllerProvide";

    /**
     * Private, so the class is used only through its static factory.
     */
    private StreamControllerProvider() {
    }

    public static StreamController createStreamController(StreamerItemDecorator streamerItemDecorator, final String accessToken) throws MobileSdkError, IOException {
        AbstractRtspClientConnection connection = getRtspClientConnection(streamerItemDecorator.getStreamUrl(), accessToken);
        // Every controller gets the same fixed remaining arguments; only the connection varies
        // with the input.
        return new PlaybackRtspController(
                connection,
                1920,
                1080,
                false,
                true,
                Brand.Cameramanager,
                "0");
    }

    private static AbstractRtspClientConnection getRtspClientConnection(String url, String accessToken) throws MobileSdkError {
        try {
            if (url.startsWith("rtsp://")) {
                final int port = new URI(url).getPort();
                Log.d(LOG_TAG, "getRtspClientConnection()::Port = " + port);
                switch (port) {
                    case 554: {
                        Log.d(LOG_TAG, "getRtspClientConnection()::Transport = RTSP; URL = " + url);
                        return new RtspOverTcpClientConnection(new URI(url), accessToken);
                    }
                    case 80: {
                        final String httpUrl = url.replace("rtsp://", "http://");
                        Log.d(LOG_TAG, "getRtspClientConnection()::Transport = HTTP; URL = " + httpUrl);
                        return new RtspOverHttpClientConnection(new URI(httpUrl), accessToken);
                    }

                    default: {
                        final String httpsUrl = url.replace("rtsp://", "https://");
                        Log.d(LOG_TAG, "getRtspClientConnection()::Transport = HTTPS; URL = " + httpsUrl);
                        return new RtspOverHttpClientConnection(new URI(httpsUrl), accessToken);
                    }
                }

            } else if (url.startsWith("rtspSsl://")) {
                // The rtspSsl URL is passed on unchanged, scheme included.
                return new RtspOverTcpSslClientConnection(new URI(url), accessToken);

            } else if (url.startsWith("rtspHttp://")) {
                final String httpUrl = url.replace("rtspHttp://", "http://");
                Log.d(LOG_TAG, "getRtspClientConnection()::RtspOverHttp; URL = " + httpUrl);
                return new RtspOverHttpClientConnection(new URI(httpUrl), accessToken);

            } else if (url.startsWith("rtspHttps://")) {
                final String httpsUrl = url.replace("rtspHttps://", "https://");
                Log.d(LOG_TAG, "getRtspClientConnection()::RtspOverHttps; URL = " + httpsUrl);
                return new RtspOverHttpClientConnection(new URI(httpsUrl), accessToken);

            } else {
                throw MobileSdkErrorFactory.getErrorByCode(2, "Unsupported protocol: " + url);
            }

        } catch (URISyntaxException e) {
            // Malformed URIs share error code 2 with unsupported schemes, so callers cannot tell
            // the two apart by code.
            throw MobileSdkErrorFactory.getErrorByCode(2, "Malformed URI: " + url);
        }
    }
}
