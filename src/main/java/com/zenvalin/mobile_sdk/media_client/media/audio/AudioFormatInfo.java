package com.zenvalin.mobile_sdk.media_client.media.audio;

import com.zenvalin.mobile_sdk.media_client.frame.AudioMode;
import com.zenvalin.mobile_sdk.media_client.media.FormatInfo;

/**
 * The abstract {@link AudioFormatInfo} describes ANY format of any audio stream. Concrete implementation of
 * this might need further details such as each audio block's size, etc. However at the very least
 * an audio stream needs to provide these details.
 *
 */
public abstract class AudioFormatInfo extends FormatInfo
{
    private final int _sampleRate;
    private final int _channels;

    /**
     * These stay 0 until a setter is called, and some modes never set them.
     */
    private int _bytesPerFrame;
    private int _bytesPerPacket;
    private int _samplesPerPacket;

    public AudioFormatInfo(final int sampleRate, final int channels)
    {
        _sampleRate = sampleRate;
        _channels = channels;
    }

    /**
     * Equality uses only the concrete class, channels and sample rate. Infos differing only in
     * per-frame or per-packet sizes compare equal.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final AudioFormatInfo formatInfo = (AudioFormatInfo) o;

        if (_channels != formatInfo._channels) return false;
        if (_sampleRate != formatInfo._sampleRate) return false;

        return true;
    }

    public int getBytesPerFrame()
    {
        return _bytesPerFrame;
    }

    public int getBytesPerPacket() {
        return _bytesPerPacket;
    }

    public abstract AudioMode getAudioMode();

    public int getChannels()
    {
        return _channels;
    }

    public int getSampleRate()
    {
        return _sampleRate;
    }

    public int getSamplesPerPacket()
    {
        return _samplesPerPacket;
    }

    @Override
    public int hashCode() {
        // This matches the fields used by equals. Example: 2 channels at 44100 Hz gives (31 + 2) *
        // 31 + 44100 = 45123.
        int result = 31 + _channels;
        result = 31 * result + _sampleRate;
        return result;
    }

    /**
     * <b>NOTE:</b> This value is not explicitly set for all audio modes.
     * @param bytesPerFrame number of each sample (in a frame) multiplied by number of channels.
     */
    public void setBytesPerFrame(int bytesPerFrame)
    {
        _bytesPerFrame = bytesPerFrame;
    }

    /**
     * <b>NOTE:</b> This might not be applicable to all the audio modes (i.e. VBR audio).
     * @param bytesPerPacket the mandatory data in bytes inside an audio block.
     */
    public void setBytesPerPacket(int bytesPerPacket) {
        _bytesPerPacket = bytesPerPacket;
    }

    /**
     * <b>NOTE:</b> This value is not applicable to all the audio modes.
     * @param samplesPerPacket number of audio samples in a packet/block. (i.e. in AAC it should be 1024).
     */
    public void setSamplesPerPacket(int samplesPerPacket) {
        _samplesPerPacket = samplesPerPacket;
    }

    @Override
    public String toString() {
        return "Audio mode: " + getAudioMode() +
            '\n' + "Sample rate: " + getSampleRate() +
            '\n' + "Channels: " + getChannels() +
            '\n';
    }
}
