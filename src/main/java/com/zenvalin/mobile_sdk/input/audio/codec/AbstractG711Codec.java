package com.zenvalin.mobile_sdk.input.audio.codec;

/**
 * G.711 (ITU-T) over byte arrays: each 16-bit little-endian PCM sample becomes one companded
 * byte and back. The A-law and mu-law subclasses give the per-sample rules.
 */
public abstract class AbstractG711Codec implements G711Codec
{
    /**
     * Encodes numBytes of PCM from input at position (an odd last byte is left out).
     */
    @Override
    public int encode(byte[] input, int position, int numBytes, byte[] outputBuffer)
    {
        final int samples = numBytes / 2;
        if (samples > outputBuffer.length || position + samples * 2 > input.length)
        {
            return -1;
        }
        for (int i = 0; i < samples; i++)
        {
            final int index = position + i * 2;
            outputBuffer[i] = encodeSample((short) ((input[index] & 0xff) | (input[index + 1] << 8)));
        }
        return samples;
    }

    @Override
    public byte[] decode(byte[] encoded)
    {
        final byte[] pcm = new byte[encoded.length * 2];
        for (int i = 0; i < encoded.length; i++)
        {
            final int sample = decodeSample(encoded[i]);
            pcm[i * 2] = (byte) sample;
            pcm[i * 2 + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    /**
     * The segment of a magnitude: 0 below 2 to the power (shift + 1), then one more for each
     * doubling.
     */
    static int segment(int magnitude, int shift)
    {
        return Math.max(0, 32 - shift - Integer.numberOfLeadingZeros(magnitude >> 1));
    }

    /**
     * The code of a segment and its step, with the law's bits inverted by mask; a magnitude past
     * the last segment (8) gets the largest code.
     */
    static byte code(int segment, int step, int mask)
    {
        return (byte) (((segment >= 8) ? 0x7f : ((segment << 4) | (step & 0x0f))) ^ mask);
    }

    abstract byte encodeSample(short sample);

    abstract short decodeSample(byte encoded);
}
