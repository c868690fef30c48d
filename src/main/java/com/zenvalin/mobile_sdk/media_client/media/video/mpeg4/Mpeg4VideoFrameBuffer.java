/*
 * Queues MPEG-4 frames as EfficientVideoFrame entries in the inherited _frames queue and records
 * the first and latest accepted timestamps. It reports ready once more than
 * MINIMUM_FRAMES_BEFORE_START frames are waiting, and prepareDecoder does nothing.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mpeg4;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.Mpeg4Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.frame.VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

public class Mpeg4VideoFrameBuffer extends VideoFrameBuffer<Mpeg4Frame> {
	private static final String TAG = "Mpeg4VideoFrameBuffer";

	public static final int MINIMUM_FRAMES_BEFORE_START = 1;

	private VideoFrame _iFrame;

	public Mpeg4VideoFrameBuffer() {
		super(false);
	}

	@Override
	public void prepareDecoder(final VideoDecoder codec) {
	}

	@Override
	public void push(final Mpeg4Frame mpeg4Frame) {
		final long calculatedTimestamp = mpeg4Frame.getTimestamp();
		// A frame is kept only when the queue is empty or its timestamp exceeds that of the frame
		// at peek(): with 100 there, 100 is dropped and 150 is kept.
		if (_frames.size() == 0 || _frames.peek().getTimestamp() < calculatedTimestamp) {
			// Zero means not yet set, so a first frame stamped 0 leaves it unset until a later
			// frame arrives.
			if (_startingTimestamp == 0) {
				_startingTimestamp = calculatedTimestamp;
			}
			_frames.add(new EfficientVideoFrame(mpeg4Frame));
			_lastTimestamp = calculatedTimestamp;
		}
	}

	@Override
	public boolean isBufferReady(final long frameTimestampMs) {
		if (_frames.size() == 0) {
			Log.d(TAG, "NO FRAMES");
			return false;
		}

		// frameTimestampMs is ignored; with the minimum at 1, two queued frames are needed.
		return _frames.size() > MINIMUM_FRAMES_BEFORE_START;
	}
}
