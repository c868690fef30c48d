/*
 * Implements the six CameraStreamerListener events as empty methods, so a subclass overrides only
 * the events it reacts to and every other event is dropped; a snapshot's image data and timestamp,
 * for example, go nowhere unless onSnapshotTaken is overridden.
 */
package core.mobile.app.ui.streaming.listener;

import com.zenvalin.mobile_sdk.streamer.CameraStreamer;
import com.zenvalin.mobile_sdk.streamer.CameraStreamerListener;
import com.zenvalin.mobile_sdk.streamer.StreamerItem;

/**
 * A streamer listener that does nothing: extend it and override the events you need.
 */
public class BaseStreamerListener implements CameraStreamerListener {

    @Override
    public void onAudioStreamingStateChanged(CameraStreamer.CameraStreamerAudioStreamingState newState) {
    }

    @Override
    public void onCurrentItemDurationChanged(long duration) {
    }

    @Override
    public void onCurrentItemStatusChanged(StreamerItem.StreamerItemStatus status) {
    }

    @Override
    public void onPlaybackStateChanged(CameraStreamer.CameraStreamerPlaybackState newState) {
    }

    @Override
    public void onSnapshotTaken(byte[] imageData, long timestampInMs) {
    }

    @Override
    public void onStatusChanged(CameraStreamer.CameraStreamerStatus newStatus) {
    }
}
