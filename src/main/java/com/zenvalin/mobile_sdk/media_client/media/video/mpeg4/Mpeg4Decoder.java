/*
 * Drives an Android MediaCodec decoder for the video/mp4v-es MIME type that renders decoded frames
 * directly to the Surface given at construction. The constructor only stores the surface and size.
 * configure must run before decode, because it creates, configures and starts the codec with the
 * hex blob as codec-specific data. Each decode call queues at most one input buffer and drains at
 * most one output buffer. flush and release do nothing until a codec exists.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mpeg4;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.camera_core.util.Utils;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Mpeg4Decoder extends VideoDecoder {

	private static final String TAG = "Mpeg4Decoder";
	private static final String MIME = "video/mp4v-es";
	/**
	 * Fallback size for the one retry startCodec makes after a recoverable configuration failure.
	 */
	private static final int WIDTH_SAFE = 640;
	private static final int HEIGHT_SAFE = 1138;
	/**
	 * MediaCodec dequeue timeouts are in microseconds, so each wait lasts up to 10 ms.
	 */
	private static final long DEQUEUE_TIMEOUT = 10000;
	/**
	 * Sent as the presentation time of every input buffer and as the render time of every output
	 * buffer.
	 */
	private static final long PRESENTATION_TIMESTAMP = 0;

	private MediaCodec _codec;
	private MediaCodec.BufferInfo _bufferInfo;
	private Surface _surface;
	private int _width;
	private int _height;

	public Mpeg4Decoder(final Surface surface, final int width, final int height) {
		super();

		_surface = surface;
		_width = width;
		_height = height;
	}

	/**
	 * Logs a readable label for a codec color-format constant; values not listed are logged with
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
	 * Logs every key of interest, trying getString first and falling back to getInteger when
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
	 * On a recoverable CodecException the failed codec is released and the whole setup is repeated
	 * once at WIDTH_SAFE x HEIGHT_SAFE. For example, a 1920x1080 failure retries at 640x1138; if
	 * that also fails, the size already matches, so an IOException is thrown and the recursion
	 * stops. Non-recoverable failures and IllegalArgumentException also surface as IOException.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void startCodec(final Surface surface, final int width, final int height, final String hexConfigBlob) throws IOException {
		try {
			_codec = MediaCodec.createDecoderByType(MIME);
			_bufferInfo = new MediaCodec.BufferInfo();
			final MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
			// The hex string is decoded to bytes and passed as csd-0, the codec-specific data the
			// decoder reads before the first frame.
			format.setByteBuffer("csd-0", ByteBuffer.wrap(Utils.parseHexBinary(hexConfigBlob)));
			Log.v(TAG, "startCodec()::Media format: " + format);
			// Passing the surface makes the codec render output buffers to it instead of returning
			// pixels; flags 0 configure it as a decoder.
			_codec.configure(format, surface, null, 0);
			Log.v(TAG, "startCodec()::Configured");
			_codec.start();
			Log.v(TAG, "startCodec()::Started");
		} catch (final MediaCodec.CodecException codecException) {
			Log.e(TAG, "startCodec()::Failed", codecException);
			_codec.release();
			if (codecException.isRecoverable() && (width != WIDTH_SAFE || height != HEIGHT_SAFE)) {
				Log.v(TAG, "startCodec()::Retrying...");
				startCodec(surface, WIDTH_SAFE, HEIGHT_SAFE, hexConfigBlob);
			} else {
				throw new IOException(codecException);
			}
		} catch (final IllegalArgumentException iae) {
			throw new IOException(iae);
		}
	}

	@Override
	public void configure(final String hexConfigBlob) throws IOException {
		startCodec(_surface, _width, _height, hexConfigBlob);
	}

	/**
	 * Returns the dequeueOutputBuffer result: a non-negative index when a frame was rendered, or a
	 * negative MediaCodec INFO_ code such as INFO_TRY_AGAIN_LATER or INFO_OUTPUT_FORMAT_CHANGED.
	 * If no input buffer frees up in time the data is not queued, and null data queues an
	 * end-of-stream marker instead.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public int decode(final byte[] data) {
		final int inIndex = _codec.dequeueInputBuffer(DEQUEUE_TIMEOUT);
		Log.d(TAG, "decode()::Input buffer index = " + inIndex);
		if (inIndex >= 0) {
			if (data != null) {
				Log.d(TAG, "decode()::Data size = " + data.length);

				final ByteBuffer buffer = _codec.getInputBuffer(inIndex);
				if (buffer != null) {
					// clear resets the position to 0 so the data starts at the offset given to
					// queueInputBuffer; data larger than the buffer's capacity makes put throw
					// BufferOverflowException.
					buffer.clear();
					buffer.put(data);
				}

				_codec.queueInputBuffer(inIndex, 0, data.length, PRESENTATION_TIMESTAMP, 0);
			} else {
				Log.w(TAG, "decode()::Data is NULL");
				_codec.queueInputBuffer(inIndex, 0, 0, PRESENTATION_TIMESTAMP, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			}
		}

		final int outIndex = _codec.dequeueOutputBuffer(_bufferInfo, DEQUEUE_TIMEOUT);
		Log.d(TAG, "decode()::Output buffer index = " + outIndex);
		if (outIndex >= 0) {
			// This overload renders the buffer to the surface and returns it to the codec.
			_codec.releaseOutputBuffer(outIndex, PRESENTATION_TIMESTAMP);
		} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			printFormat(_codec.getOutputFormat());
		}
		return outIndex;
	}

	/**
	 * An IllegalStateException, raised when the codec's state does not allow flushing, is logged
	 * rather than thrown.
	 */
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
	 * Flushes and stops, logging any IllegalStateException, then releases the codec in every case
	 * so its resources are freed even when stop fails.
	 */
	@Override
	public void release() {
		if (_codec != null) {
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
}
