package com.zenvalin.mobile_sdk.media_client.media.audio;

/**
 * Represents and contains details about variable rate audio (VBR).
 *
 */

public abstract class VariableRateAudioFormatInfo extends AudioFormatInfo
{
    /**
     * Adds no state; sample rate and channels go straight to AudioFormatInfo.
     */
    public VariableRateAudioFormatInfo(final int sampleRate, final int channels) {
        super(sampleRate, channels);
    }
}
