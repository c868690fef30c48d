/*
 * Collects playback options through chained setters and turns them into one MediaClient
 * implementation in build(). Each setter stores one value and returns the same builder, so the
 * calls can come in any order; only build() reads the fields. mp4(...) produces an ExoMediaClient
 * directly from the context, surface, streamer item and listener. rtsp(...) instead first creates
 * a StreamController from the streamer item and access token, then wraps it in a LiveMediaClient
 * or PlaybackMediaClient depending on whether live() or recording() was called last.
 */
package com.zenvalin.mobile_sdk.media_client;

import android.content.Context;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Utils;
import com.zenvalin.mobile_sdk.media_client.mp4.ExoMediaClient;
import com.zenvalin.mobile_sdk.streamer.StreamerItemDecorator;

import java.io.IOException;

/**
 * Used for creating instances of {@link MediaClient} with custom configuration.
 * Instantiation of media client is done over builder chains.
 *
 * <code>
 *     MediaClient mediaClient = new MediaClientBuilder(surface)
 *             .context(context)
 *             .rtsp(streamerItem)
 *             .recording()  // kind of playback (live or recording)
 *             .accessToken(accessToken)
 *             .streamListener(streamListener)
 *             .build();
 * </code>
 */
public class MediaClientBuilder {

    private String _accessToken;
    private Context _context;
    /**
     * Set by live() or recording(); it is read only on the RTSP path, where it picks the client
     * class.
     */
    private ClientType _clientType = null;
    /**
     * Set by mp4(...) or rtsp(...); whichever of the two was called last wins, and its streamer
     * item replaces the other's.
     */
    private ControllerType _controllerType = null;
    private final Surface _surface;
    private MediaClient.StreamListener _streamListener;
    private StreamerItemDecorator _streamerItemDecorator;

    public MediaClientBuilder(@NonNull Surface surface) {
        _surface = surface;
    }

    /**
     * Obligatory to be defined
     */
    public MediaClientBuilder accessToken(String accessToken) {
        _accessToken = accessToken;
        return this;
    }

    /**
     * The access token check and the streamer item null check both run before the controller type
     * is looked at, so a builder missing either fails here even on the MP4 path, which never
     * passes the token on.
     */
    public MediaClient build() throws MobileSdkError, IOException, IllegalArgumentException {
        Utils.checkStringArg(_accessToken, "Access token");
        if (_streamerItemDecorator == null) {
            throw new IllegalArgumentException("StreamerItem cannot be null");
        }

        // The MP4 client is built from the context rather than from a StreamController;
        // context(...) matters only on this path.
        if (_controllerType == ControllerType.MP4) {
            return new ExoMediaClient(_context, _surface, _streamerItemDecorator, _streamListener);
        }

        switch (_controllerType) {
            case RTSP:
                // The controller is created, with its connection chosen from the streamer item's
                // URL, before the client type is examined.
                StreamController controller = StreamControllerProvider.createStreamController(_streamerItemDecorator, _accessToken);
                switch (_clientType) {
                    case LIVE:
                        return new LiveMediaClient(controller, _surface, _streamListener);
                    case RECORDING:
                        return new PlaybackMediaClient(controller, _surface, _streamListener);
                    default:
                        throw new IllegalArgumentException("Unsupported mode: " + _controllerType);
                }

            default:
                throw new IllegalArgumentException("Unsupported type: " + _controllerType);
        }
    }

    public MediaClientBuilder context(@NonNull Context context) {
        _context = context;
        return this;
    }

    public MediaClientBuilder live() {
        _clientType = ClientType.LIVE;
        return this;
    }

    public MediaClientBuilder mp4(StreamerItemDecorator streamerItemDecorator) {
        _controllerType = ControllerType.MP4;
        _streamerItemDecorator = streamerItemDecorator;
        return this;
    }

    public MediaClientBuilder recording() {
        _clientType = ClientType.RECORDING;
        return this;
    }

    public MediaClientBuilder rtsp(StreamerItemDecorator streamerItemDecorator) {
        _controllerType = ControllerType.RTSP;
        _streamerItemDecorator = streamerItemDecorator;
        return this;
    }

    public MediaClientBuilder streamListener(MediaClient.StreamListener streamListener) {
        _streamListener = streamListener;
        return this;
    }

    public enum ClientType {
        LIVE,
        RECORDING
    }

    public enum ControllerType {
        RTSP,
        MP4
    }
}
