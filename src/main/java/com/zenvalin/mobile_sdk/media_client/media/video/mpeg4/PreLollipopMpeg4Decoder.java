/*
 * Decodes video/mp4v-es through an Android MediaCodec that renders straight to the Surface passed
 * in, using the input-buffer array and boolean render calls. The constructor just stores the
 * surface and size. configure creates, configures and starts the codec, and must come before
 * decode or release. Each decode call queues one input buffer when one is free, drains at most one
 * output buffer and returns its index; release flushes, stops and releases the codec.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mpeg4;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.camera_core.util.Utils;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PreLollipopMpeg4Decoder extends VideoDecoder {

	private static final String TAG = "PreLollipopMpeg4Decoder";
	private static final String MIME = "video/mp4v-es";
	/**
	 * Microseconds, as MediaCodec dequeue calls expect, so each wait lasts up to 10 ms.
	 */
	private static final long DEQUEUE_TIMEOUT = 10000;
	/**
	 * Used as the presentation time of every queued input buffer.
	 */
	private static final long PRESENTATION_TIMESTAMP = 0;

	private MediaCodec _codec;
	private MediaCodec.BufferInfo _bufferInfo;
	private Surface _surface;
	private int _width;
	private int _height;

	public PreLollipopMpeg4Decoder(final Surface surface, final int width, final int height) {
		super();

		_surface = surface;
		_width = width;
		_height = height;
	}

	/**
	 * Maps a color-format constant to a label for debug logging; unlisted values are logged with
	 * their numeric code.
	 */
	private void printColorFormat(final int color) {
		final StringBuilder sb = new StringBuilder();
		sb.append("COLOR FORMAT: ");
		switch (color) {
			case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar: {
				sb.append("TI YUV 420 PACKED SEMI PLANAR");
				break;
			}
			case 2141391876: {
				sb.append("QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar: {
				sb.append("YUV 420 PACKED SEMI PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411PackedPlanar: {
				sb.append("YUV 411 PACKED PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411Planar: {
				sb.append("YUV 411 PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar: {
				sb.append("YUV 420 PACKED PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: {
				sb.append("YUV 420 PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar: {
				sb.append("YUV 420 SEMI PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible: {
				sb.append("YUV 420 FLEXIBLE");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr: {
				sb.append("YCbYCr");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCrYCb: {
				sb.append("YCrYCb");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar: {
				sb.append("QCOM YUV 420 SEMI PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Planar: {
				sb.append("YUV 422 PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedPlanar: {
				sb.append("YUV 422 PACKED PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422SemiPlanar: {
				sb.append("YUV 422 SEMI PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedSemiPlanar: {
				sb.append("YUV 422 PACKED SEMI PLANAR");
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Interleaved: {
				sb.append("YUV 444 INTERLEAVED");
				break;
			}
			default: {
				sb.append("UNKNOWN; CODE: ").append(color);
				break;
			}
		}
		Log.d(TAG, sb.toString());
	}

	/**
	 * Logs each key of interest, trying getString first and falling back to getInteger when
	 * MediaFormat throws ClassCastException for a non-string value.
	 */
	private void printFormat(final MediaFormat format) {
		final List<String> keys = new ArrayList<String>();
		keys.add(MediaFormat.KEY_AAC_PROFILE);
		keys.add(MediaFormat.KEY_BIT_RATE);
		keys.add(MediaFormat.KEY_CHANNEL_COUNT);
		keys.add(MediaFormat.KEY_CHANNEL_MASK);
		keys.add(MediaFormat.KEY_DURATION);
		keys.add(MediaFormat.KEY_FLAC_COMPRESSION_LEVEL);
		keys.add(MediaFormat.KEY_MAX_INPUT_SIZE);
		keys.add(MediaFormat.KEY_FRAME_RATE);
		keys.add(MediaFormat.KEY_MIME);
		keys.add(MediaFormat.KEY_SAMPLE_RATE);
		keys.add(MediaFormat.KEY_CHANNEL_COUNT);
		keys.add(MediaFormat.KEY_HEIGHT);
		keys.add(MediaFormat.KEY_WIDTH);
		keys.add(MediaFormat.KEY_I_FRAME_INTERVAL);
		keys.add(MediaFormat.KEY_COLOR_FORMAT);

		for (final String key : keys) {
			if (format.containsKey(key)) {
				try {
					Log.d(TAG, "MEDIA FORMAT CONTAINS: " + key + " == " + format.getString(key));
				} catch (final ClassCastException cce) {
					Log.d(TAG, "MEDIA FORMAT CONTAINS: " + key + " == " + format.getInteger(key));
				}
			} else {
				Log.d(TAG, "MEDIA FORMAT DOESN'T CONTAIN: " + key);
			}
		}

		printColorFormat(format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
	}

	/**
	 * There is no retry: an IllegalStateException or IllegalArgumentException from creating,
	 * configuring or starting the codec is wrapped in an IOException for configure's caller.
	 */
	private void startCodec(final Surface surface, final int width, final int height, final String hexConfigBlob) throws IOException {
		try {
			_codec = MediaCodec.createDecoderByType(MIME);
			_bufferInfo = new MediaCodec.BufferInfo();
			final MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
			// The hex string is decoded into bytes and handed over as csd-0, the codec-specific
			// data the decoder needs before the first frame.
			format.setByteBuffer("csd-0", ByteBuffer.wrap(Utils.parseHexBinary(hexConfigBlob)));
			Log.v(TAG, "startCodec()::Media format: " + format);
			_codec.configure(format, surface, null, 0);
			Log.v(TAG, "startCodec()::Configured");
			_codec.start();
			Log.v(TAG, "startCodec()::Started");
		} catch (final IllegalStateException | IllegalArgumentException iae) {
			throw new IOException(iae);
		}
	}

	@Override
	public void configure(final String hexConfigBlob) throws IOException {
		startCodec(_surface, _width, _height, hexConfigBlob);
	}

	/**
	 * Returns the raw dequeueOutputBuffer result. That is a non-negative index for a rendered
	 * frame, INFO_TRY_AGAIN_LATER when nothing was ready within 10 ms, INFO_OUTPUT_FORMAT_CHANGED,
	 * or another negative INFO_ code passed back without handling.
	 */
	@Override
	public int decode(final byte[] data) {
		final int inIndex = _codec.dequeueInputBuffer(DEQUEUE_TIMEOUT);

		Log.d(TAG, "decode()::Input buffer index = " + inIndex);

		// When no input buffer frees up within the timeout, this call's data is not queued at all.
		if (inIndex >= 0) {
			if (data != null) {
				Log.d(TAG, "decode()::Data size = " + data.length);

				// The input buffer is looked up by index in the array from getInputBuffers.
				final ByteBuffer buffer = _codec.getInputBuffers()[inIndex];
				if (buffer != null) {
					// clear rewinds to position 0 to match the offset passed to queueInputBuffer;
					// data longer than the buffer's capacity makes put throw
					// BufferOverflowException.
					buffer.clear();
					buffer.put(data);
				}

				_codec.queueInputBuffer(inIndex, 0, data.length, PRESENTATION_TIMESTAMP, 0);
			} else {
				Log.w(TAG, "decode()::Data is NULL");
				// Null data queues an empty buffer flagged end-of-stream, telling the codec no
				// more input follows.
				_codec.queueInputBuffer(inIndex, 0, 0, PRESENTATION_TIMESTAMP, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			}
		}

		final int outIndex = _codec.dequeueOutputBuffer(_bufferInfo, DEQUEUE_TIMEOUT);

		Log.d(TAG, "decode()::Output buffer index=" + outIndex);

		if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
			Log.w(TAG, "decode()::No frames available");
		} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			printFormat(_codec.getOutputFormat());
		} else if (outIndex >= 0) {
			// true renders the buffer to the surface before returning it to the codec.
			_codec.releaseOutputBuffer(outIndex, true);
		}

		// End of stream is only logged; the index is still returned and nothing is torn down.
		if ((_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
			Log.w(TAG, "decodeUsingOldAPI()::End of stream");
		}

		return outIndex;
	}

	@Override
	public void flush() {
		if (_codec == null) {
			return;
		}
		try {
			_codec.flush();
			Log.v(TAG, "flush()::Done");
		} catch (final IllegalStateException e) {
			Log.e(TAG, "flush()::Failed: " + e.getMessage());
		}
	}

	/**
	 * Flush and stop failures are logged so that release still runs; the codec must have been
	 * created by configure first.
	 */
	@Override
	public void release() {
		try {
			_codec.flush();
			Log.v(TAG, "release()::Flushed");

			_codec.stop();
			Log.v(TAG, "release()::Stopped");
		} catch (final IllegalStateException e) {
			Log.e(TAG, "release()::Failed: " + e.getMessage());
		}
		_codec.release();
		Log.v(TAG, "release()::Done");
	}
}
