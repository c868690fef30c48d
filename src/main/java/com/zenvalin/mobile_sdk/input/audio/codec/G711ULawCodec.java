/*
 * Mu-law's per-sample rules, called by the base class's encode and decode loops.
 */
package com.zenvalin.mobile_sdk.input.audio.codec;

/**
 * G.711 mu-law: 14-bit magnitudes plus a bias of 33 in 8 segments of 16 steps, all bits inverted.
 */
public class G711ULawCodec extends AbstractG711Codec
{
    private static final int BIAS = 0x84;
    private static final int CLIP = 8159;

    @Override
    byte encodeSample(short sample)
    {
        // For sample 0, magnitude is 0 + 33 = 33, segment 0 and step 0, so the code is 0x00 ^ 0xff
        // = 0xff; decoding 0xff gives (0 + 132) << 0 - 132 = 0.
        final int magnitude = Math.min(Math.abs(sample >> 2), CLIP) + (BIAS >> 2);
        final int segment = segment(magnitude, 5);
        return code(segment, magnitude >> (segment + 1), (sample < 0) ? 0x7f : 0xff);
    }

    @Override
    short decodeSample(byte encoded)
    {
        final int value = ~encoded;
        final int magnitude = ((((value & 0x0f) << 3) + BIAS) << ((value & 0x70) >> 4)) - BIAS;
        return (short) (((value & 0x80) != 0) ? -magnitude : magnitude);
    }
}
