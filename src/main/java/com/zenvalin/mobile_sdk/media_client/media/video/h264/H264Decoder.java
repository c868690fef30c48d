package com.zenvalin.mobile_sdk.media_client.media.video.h264;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Decodes H.264 with MediaCodec and renders each output buffer on the surface. The frames are
 * Annex-B NAL units, and the parameter sets (SPS, PPS) come in band ahead of the pictures, so the
 * codec is configured with the size alone.
 */
public class H264Decoder extends VideoDecoder {

    private static final String TAG = "H264Decoder";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * In microseconds: each dequeue waits up to 10 ms.
     */
    private static final long TIMEOUT_US = 10000;

    private final Surface _surface;
    private final int _width;
    private final int _height;
    private final MediaCodec.BufferInfo _bufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec _codec;

    public H264Decoder(final Surface surface, final int width, final int height) {
        _surface = surface;
        _width = width;
        _height = height;
    }

    @Override
    public void configure(final String hexConfigBlob) throws IOException {
        try {
            _codec = MediaCodec.createDecoderByType(MIME);
            _codec.configure(MediaFormat.createVideoFormat(MIME, _width, _height), _surface, null, 0);
            _codec.start();
        } catch (final IllegalArgumentException | IllegalStateException e) {
            throw new IOException(e);
        }
    }

    /**
     * Queues the frame (null queues the end of the stream) and renders at most one decoded
     * picture; returns its output index, or a negative INFO_ code when none is ready.
     */
    @Override
    public int decode(final byte[] data) {
        final int inputIndex = _codec.dequeueInputBuffer(TIMEOUT_US);
        if (inputIndex >= 0) {
            final int size = (data == null) ? 0 : data.length;
            if (size > 0) {
                _codec.getInputBuffer(inputIndex).put(data);
            }
            _codec.queueInputBuffer(inputIndex, 0, size, 0, (data == null) ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
        final int outputIndex = _codec.dequeueOutputBuffer(_bufferInfo, TIMEOUT_US);
        if (outputIndex >= 0) {
            _codec.releaseOutputBuffer(outputIndex, true);
        }
        return outputIndex;
    }

    @Override
    public void flush() {
        call(MediaCodec::flush);
    }

    @Override
    public void release() {
        call(MediaCodec::stop);
        call(MediaCodec::release);
        _codec = null;
    }

    /**
     * Runs a call on the codec, if there is one; a codec in the wrong state refuses it, which is
     * only logged.
     */
    private void call(final Consumer<MediaCodec> action) {
        try {
            if (_codec != null) {
                action.accept(_codec);
            }
        } catch (final IllegalStateException e) {
            Log.e(TAG, "Codec call failed: " + e.getMessage());
        }
    }
}
