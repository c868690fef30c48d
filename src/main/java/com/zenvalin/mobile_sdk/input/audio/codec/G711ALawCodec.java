package com.zenvalin.mobile_sdk.input.audio.codec;

/**
 * G.711 A-law: 13-bit magnitudes in 8 segments of 16 steps, every other bit inverted.
 */
public class G711ALawCodec extends AbstractG711Codec
{
    @Override
    byte encodeSample(short sample)
    {
        // A negative sample is coded by its one's complement, -m - 1.
        final int magnitude = (sample < 0) ? ~(sample >> 3) : (sample >> 3);
        final int segment = segment(magnitude, 4);
        return code(segment, (segment < 2) ? (magnitude >> 1) : (magnitude >> segment), (sample < 0) ? 0x55 : 0xd5);
    }

    @Override
    short decodeSample(byte encoded)
    {
        final int value = encoded ^ 0x55;
        final int segment = (value & 0x70) >> 4;
        int magnitude = ((value & 0x0f) << 4) + ((segment == 0) ? 8 : 0x108);
        if (segment > 1)
        {
            magnitude <<= segment - 1;
        }
        return (short) (((value & 0x80) != 0) ? magnitude : -magnitude);
    }
}
