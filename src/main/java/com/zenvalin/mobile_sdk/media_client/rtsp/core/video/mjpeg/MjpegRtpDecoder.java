package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mjpeg;

import java.util.Arrays;

/**
 * Rebuilds the JPEG header that RTP/JPEG (RFC 2435) leaves out of its payload: the quantization
 * tables (sent in band, or derived from the Q factor as in the RFC's Appendix A), the frame and
 * scan headers for the three YCbCr components, and the standard Huffman tables of the JPEG
 * specification (Annex K.3), which RFC 2435 streams use.
 */
public class MjpegRtpDecoder
{
    /**
     * The JPEG specification's luminance and chrominance quantization tables (Annex K.1), in the
     * zigzag order of a DQT segment.
     */
    private static final int[] LUMA_QUANTIZER = {
            16, 11, 12, 14, 12, 10, 16, 14, 13, 14, 18, 17, 16, 19, 24, 40,
            26, 24, 22, 22, 24, 49, 35, 37, 29, 40, 58, 51, 61, 60, 57, 51,
            56, 55, 64, 72, 92, 78, 64, 68, 87, 69, 55, 56, 80, 109, 81, 87,
            95, 98, 103, 104, 103, 62, 77, 113, 121, 112, 100, 120, 92, 101, 103, 99};
    private static final int[] CHROMA_QUANTIZER = {
            17, 18, 18, 24, 21, 24, 47, 26, 26, 47, 99, 66, 56, 66, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99};

    /**
     * The standard Huffman tables: the number of codes of each length 1 to 16, then the symbols
     * from the shortest code on. Each AC table lists its 162 symbols (end of block 0x00, sixteen
     * zeros 0xf0, and each run of 0 to 15 zeros with a size of 1 to 10) as its first ones in
     * their own order, then the rest in ascending order.
     */
    private static final int[] LUM_DC_CODELENS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] CHM_DC_CODELENS = {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
    private static final int[] DC_SYMBOLS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    private static final int[] LUM_AC_CODELENS = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d};
    private static final int[] LUM_AC_SYMBOLS = acSymbols(
            0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
            0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
            0x24, 0x33, 0x62, 0x72, 0x82);
    private static final int[] CHM_AC_CODELENS = {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77};
    private static final int[] CHM_AC_SYMBOLS = acSymbols(
            0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
            0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
            0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1);

    private static final int TABLE_SIZE = 64;

    private MjpegRtpDecoder()
    {
    }

    /**
     * Writes the JPEG header of one frame into out at off.
     *
     * @param type   the RTP/JPEG type: 0 (or 64) for 4:2:2, 1 (or 65) for 4:2:0
     * @param q      the Q factor; below 128 the tables are derived from it
     * @param width  the width in 8-pixel blocks
     * @param height the height in 8-pixel blocks
     * @param lumQ   the luminance table sent in band, or null
     * @param chromQ the chrominance table sent in band, or null
     * @return the length of the header
     */
    public static int makeHeaders(byte[] out, int off, int type, int q, int width, int height, byte[] lumQ, byte[] chromQ)
    {
        if (lumQ == null || chromQ == null)
        {
            lumQ = makeTable(LUMA_QUANTIZER, q);
            chromQ = makeTable(CHROMA_QUANTIZER, q);
        }
        int p = off;
        p = putMarker(out, p, 0xd8, -1);
        p = putQuantTable(out, p, 0, lumQ);
        p = putQuantTable(out, p, 1, chromQ);

        // Baseline frame: 8-bit samples, the size in pixels, then each component's id, sampling
        // factors and quantization table.
        p = putMarker(out, p, 0xc0, 17);
        out[p++] = 8;
        p = putShort(out, p, height * 8);
        p = putShort(out, p, width * 8);
        out[p++] = 3;
        p = putComponent(out, p, 0, ((type & 1) == 0) ? 0x21 : 0x22, 0);
        p = putComponent(out, p, 1, 0x11, 1);
        p = putComponent(out, p, 2, 0x11, 1);

        p = putHuffmanTable(out, p, 0x00, LUM_DC_CODELENS, DC_SYMBOLS);
        p = putHuffmanTable(out, p, 0x10, LUM_AC_CODELENS, LUM_AC_SYMBOLS);
        p = putHuffmanTable(out, p, 0x01, CHM_DC_CODELENS, DC_SYMBOLS);
        p = putHuffmanTable(out, p, 0x11, CHM_AC_CODELENS, CHM_AC_SYMBOLS);

        // Scan of the three components: luminance with Huffman tables 0, chrominance with 1, over
        // all 64 coefficients.
        p = putMarker(out, p, 0xda, 12);
        out[p++] = 3;
        out[p++] = 0;
        out[p++] = 0x00;
        out[p++] = 1;
        out[p++] = 0x11;
        out[p++] = 2;
        out[p++] = 0x11;
        out[p++] = 0;
        out[p++] = 63;
        out[p++] = 0;
        return p - off;
    }

    private static int[] acSymbols(int... first)
    {
        int[] symbols = Arrays.copyOf(first, 162);
        int next = first.length;
        for (int value = 0x01; value <= 0xfa; value++)
        {
            final int symbol = value;
            if ((symbol & 0x0f) >= 1 && (symbol & 0x0f) <= 10 && Arrays.stream(first).noneMatch(s -> s == symbol))
            {
                symbols[next++] = symbol;
            }
        }
        return symbols;
    }

    /**
     * Scales a table by the Q factor as RFC 2435 Appendix A does: Q 50 keeps it, lower Q
     * coarsens and higher Q refines it, each value kept within 1 to 255.
     */
    private static byte[] makeTable(int[] table, int q)
    {
        int factor = Math.max(1, Math.min(99, q));
        factor = (factor < 50) ? 5000 / factor : 200 - factor * 2;
        byte[] scaled = new byte[TABLE_SIZE];
        for (int i = 0; i < TABLE_SIZE; i++)
        {
            scaled[i] = (byte) Math.max(1, Math.min(255, (table[i] * factor + 50) / 100));
        }
        return scaled;
    }

    /**
     * Writes a marker and, for a marker with a segment (length 0 or more), its length field.
     */
    private static int putMarker(byte[] out, int p, int marker, int length)
    {
        out[p++] = (byte) 0xff;
        out[p++] = (byte) marker;
        return (length < 0) ? p : putShort(out, p, length);
    }

    private static int putShort(byte[] out, int p, int value)
    {
        out[p++] = (byte) (value >> 8);
        out[p++] = (byte) value;
        return p;
    }

    private static int putComponent(byte[] out, int p, int id, int samplingFactors, int table)
    {
        out[p++] = (byte) id;
        out[p++] = (byte) samplingFactors;
        out[p++] = (byte) table;
        return p;
    }

    /**
     * One DQT segment of 8-bit precision; a longer in-band table gives its first 64 values.
     */
    private static int putQuantTable(byte[] out, int p, int id, byte[] table)
    {
        p = putMarker(out, p, 0xdb, 3 + TABLE_SIZE);
        out[p++] = (byte) id;
        System.arraycopy(table, 0, out, p, TABLE_SIZE);
        return p + TABLE_SIZE;
    }

    /**
     * One DHT segment: the class and id, the code counts of lengths 1 to 16, then the symbols.
     */
    private static int putHuffmanTable(byte[] out, int p, int classAndId, int[] codeLengths, int[] symbols)
    {
        p = putMarker(out, p, 0xc4, 3 + codeLengths.length + symbols.length);
        out[p++] = (byte) classAndId;
        for (int count : codeLengths)
        {
            out[p++] = (byte) count;
        }
        for (int symbol : symbols)
        {
            out[p++] = (byte) symbol;
        }
        return p;
    }
}
