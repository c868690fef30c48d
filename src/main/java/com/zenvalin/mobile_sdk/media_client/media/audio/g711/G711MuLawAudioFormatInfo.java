package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

import com.zenvalin.mobile_sdk.media_client.frame.AudioMode;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;

/**
 * Definition of a audio format info for a
 * G711 encoded mu-Law audio format.
 */
public class G711MuLawAudioFormatInfo extends AudioFormatInfo{

    /**
     * @param sampleRateInHz The sample rate in Hz.
     * @param numberOfChannels The number of channels.
     */
    public G711MuLawAudioFormatInfo(final int sampleRateInHz, final int numberOfChannels) {
        // Sample rate and channel count go to the superclass as given; no range check happens
        // here.
        super(sampleRateInHz, numberOfChannels);
    }

    @Override
    public AudioMode getAudioMode() {
        // Marks this format as mu-law.
        return AudioMode.G711_PCM_ULAW;
    }
}
