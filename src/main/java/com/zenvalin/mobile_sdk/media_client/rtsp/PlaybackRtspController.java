/*
 * Playback RTSP controller that adds single-frame stepping: before each NEXT_FRAME or PREV_FRAME
 * request it sets the direction on all RTP channels, then sends the request tied to the first
 * channel. It also seeds each channel it configures with the session timestamp when that value is
 * not negative.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.RtpChannel;
import com.zenvalin.mobile_sdk.media_client.util.Brand;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class PlaybackRtspController extends AbstractRtspController {

    public PlaybackRtspController(AbstractRtspClientConnection conn,
                                  int videoWidth,
                                  int videoHeight, boolean isMeta,
                                  boolean supportMultiSession,
                                  Brand brand,
                                  String cameraId
    ) throws MobileSdkError, IOException {

        super(conn, videoWidth, videoHeight, isMeta, false, supportMultiSession, brand, cameraId);
    }

    @Override
    public void configureRtpChannel(RtpChannel rtpChannel) {
        // Only a timestamp of zero or more is copied; with a negative value the channel is left
        // with its own initial timestamp.
        if (getSessionTimestamp() >= 0) {
            rtpChannel.setInitialTimestamp(getSessionTimestamp());
        }
    }

    public void nextFrame() throws IOException, TimeoutException {
        // Channels switch to direction true before the request goes out; get(0) needs at least one
        // channel, or it throws IndexOutOfBoundsException.
        for (RtpChannel rtpChannel : _rtpChannels) {
            rtpChannel.setDirection(true);
        }

        sendRequest("NEXT_FRAME", null, null, _rtpChannels.get(0), true);
    }

    public void prevFrame() throws IOException, TimeoutException {
        // Same order as nextFrame, with direction false on every channel before PREV_FRAME is
        // sent.
        for (RtpChannel rtpChannel : _rtpChannels) {
            rtpChannel.setDirection(false);
        }

        sendRequest("PREV_FRAME", null, null, _rtpChannels.get(0), true);
    }
}
