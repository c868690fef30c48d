package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;
import com.zenvalin.mobile_sdk.media_client.frame.AudioMode;

/**
 * The class for a G711 frame with a certain timestamp.
 */
public class G711ALawFrame extends AudioFrame {


    /**
     * Content type reported for every A-law frame, whatever its sample rate or channel count.
     */
    private static final String CONTENT_TYPE = "audio/alaw";


    /**
     * @param frameData The frame data as a byte array.
     * @param duration          The duration of the frame in milliseconds.
     * @param timestamp         The timestamp in milliseconds for this frame.
     * @param sampleRateInHz    The sample rate in Hz.
     * @param numberOfChannels  The number of channels.
     */
    public G711ALawFrame(final byte[] frameData, final int duration,
                         final long timestamp, final int sampleRateInHz, final int numberOfChannels) {
        super(frameData, duration, timestamp, sampleRateInHz, numberOfChannels);
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public int getNumberOfSamples() {
        // Always 0 for this frame type, whatever the length of the frame data.
        return 0;
    }

    @Override
    public AudioMode getAudioMode() {
        // Kept equal to G711ALawAudioFormatInfo so that frame and format report the same mode.
        return AudioMode.G711_PCM_ALAW;
    }
}
