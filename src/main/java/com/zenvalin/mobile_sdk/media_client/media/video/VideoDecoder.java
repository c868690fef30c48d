package com.zenvalin.mobile_sdk.media_client.media.video;

import android.graphics.Color;
import android.os.Build;
import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.h264.H264Decoder;
import com.zenvalin.mobile_sdk.media_client.media.video.mjpeg.MjpegDecoder;
import com.zenvalin.mobile_sdk.media_client.media.video.mpeg4.Mpeg4Decoder;
import com.zenvalin.mobile_sdk.media_client.media.video.mpeg4.PreLollipopMpeg4Decoder;

import java.io.IOException;

/**
 * Decodes the frames of one video format onto a surface. configure must run before decode.
 */
public abstract class VideoDecoder {

    /**
     * The video formats of the stream's frames.
     */
    public enum VideoFormat {
        H264,
        MPEG4,
        MJPEG,
        UNKNOWN;

        /**
         * The format of the given frame, from its video mode.
         */
        public static VideoFormat getFromClass(final VideoFrame videoFrame) {
            switch (videoFrame.getVideoMode()) {
                case H264:
                    return H264;
                case MPEG4:
                    return MPEG4;
                case MJPEG:
                    return MJPEG;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Creates the decoder of the given format: MediaCodec for H.264 and MPEG-4, the surface's
     * canvas for MJPEG (on a black background).
     */
    public static VideoDecoder createDecoder(final VideoFormat videoFormat, final int width, final int height,
                                             final Surface surface) throws MobileSdkError {
        switch (videoFormat) {
            case H264:
                return new H264Decoder(surface, width, height);
            case MPEG4:
                return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ? new Mpeg4Decoder(surface, width, height)
                        : new PreLollipopMpeg4Decoder(surface, width, height);
            case MJPEG:
                return new MjpegDecoder(surface, Color.BLACK);
            default:
                throw MobileSdkErrorFactory.getErrorByCode(2, CameraStreamError.INVALID_VIDEO_FORMAT.getDescription());
        }
    }

    /**
     * A decode result of 0 or more means the frame was decoded.
     */
    public static boolean isDecodeSucceeded(final int result) {
        return result >= 0;
    }

    /**
     * @param hexConfigBlob the stream's codec configuration as hex, or null when the stream gives none
     */
    public abstract void configure(String hexConfigBlob) throws IOException;

    /**
     * Decodes one frame; null asks the decoder to drain.
     *
     * @return 0 or more on success, a negative value otherwise
     */
    public abstract int decode(byte[] data);

    public abstract void flush();

    public abstract void release();
}
