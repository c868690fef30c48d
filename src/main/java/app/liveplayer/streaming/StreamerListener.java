/*
 * Turns the streamer's callbacks into the live view's three calls: Playing starts playback, Paused
 * and Ended both count as a pause, and a Failed status reports an error.
 */
package app.liveplayer.streaming;

import com.zenvalin.mobile_sdk.streamer.CameraStreamer;

import app.liveplayer.listener.LivePlayListener;

import core.mobile.app.ui.streaming.listener.BaseStreamerListener;

/**
 * Hands the streamer's events on to the live view: playing, paused or ended, failed.
 */
public class StreamerListener extends BaseStreamerListener {

    private final LivePlayListener listener;

    public StreamerListener(LivePlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlaybackStateChanged(CameraStreamer.CameraStreamerPlaybackState newState) {
        switch (newState) {
            case Playing:
                listener.onPlaybackStarted();
                break;
            case Paused:
            // Ended is reported the same way as a pause, so the view cannot tell the two apart.
            case Ended:
                listener.onPlaybackPaused();
                break;
            default:
                // Any other playback state produces no call.
                break;
        }
    }

    @Override
    public void onStatusChanged(CameraStreamer.CameraStreamerStatus newStatus) {
        if (newStatus == CameraStreamer.CameraStreamerStatus.Failed) {
            listener.onVideoError();
        }
    }
}
