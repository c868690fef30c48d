/*
 * Re-exports the three MediaCodec info codes that dequeueOutputBuffer can return instead of a
 * buffer index, and maps each one to its constant name for logging.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio.aac;

import android.media.MediaCodec;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

public class MediaCodecInfoCodes
{
    private final static String LOG_TAG = "MediaCodecInfoCodes";

    public final static int INFO_TRY_AGAIN_LATER = MediaCodec.INFO_TRY_AGAIN_LATER;
    public final static int INFO_OUTPUT_FORMAT_CHANGED = MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
    public final static int INFO_OUTPUT_BUFFERS_CHANGED = MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED;

    public static String toString(int mediaCodecInfoCode)
    {
        String infoCode = "";
        switch(mediaCodecInfoCode)
        {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                infoCode = "INFO_TRY_AGAIN_LATER";
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                infoCode = "INFO_OUTPUT_FORMAT_CHANGED";
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                infoCode = "INFO_OUTPUT_BUFFERS_CHANGED";
                break;
            // Any other value, including a valid non-negative buffer index, is logged as an error
            // and yields an empty string.
            default:
                Log.e(LOG_TAG, "unknown media-codec info code! " + mediaCodecInfoCode);
        }
        return infoCode;
    }
}
