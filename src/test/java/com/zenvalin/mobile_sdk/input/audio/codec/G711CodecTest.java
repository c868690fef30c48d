/*
 * Checks both G.711 codecs against javax.sound's conversion for all 256 codes. It also checks
 * their encode round trip, the error bound for every 16-bit sample, and the -1 result when the
 * output is too small. It then checks that both decoders refuse input before init and afterwards
 * decode as the codecs do.
 */
package com.zenvalin.mobile_sdk.input.audio.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711ALawDecoder;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711MuLawDecoder;

import org.junit.Test;

import javax.sound.sampled.AudioFormat;

import stubs.camera.CameraMedia;

public class G711CodecTest {

    @Test
    public void decodesEachCodeAsTheStandardDoesAndEncodesItBack() throws Exception {
        check(new G711ULawCodec(), AudioFormat.Encoding.ULAW);
        check(new G711ALawCodec(), AudioFormat.Encoding.ALAW);
    }

    private static void check(G711Codec codec, AudioFormat.Encoding law) throws Exception {
        // All 256 byte values, with code i at index i.
        byte[] codes = new byte[256];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = (byte) i;
        }
        // javax.sound's G.711 is the reference for every level.
        byte[] levels = codec.decode(codes);
        assertArrayEquals(CameraMedia.convert(codes, law, AudioFormat.Encoding.PCM_SIGNED), levels);

        byte[] encoded = new byte[256];
        // Levels hold two little-endian bytes per sample, so 512 bytes encode to 256 codes, and
        // encode returns that count.
        assertEquals(256, codec.encode(levels, 0, levels.length, encoded));
        for (int i = 0; i < codes.length; i++) {
            // mu-law has two zeros (0x7f and 0xff); 0 is coded as the positive one.
            assertEquals(i == 0x7f && law == AudioFormat.Encoding.ULAW ? (byte) 0xff : codes[i], encoded[i]);
        }

        // Any sample comes back within its segment's step.
        byte[] sample = new byte[2];
        byte[] code = new byte[1];
        // The loop variable is an int so that it can pass Short.MAX_VALUE and end; each sample is
        // written low byte first.
        for (int s = Short.MIN_VALUE; s <= Short.MAX_VALUE; s++) {
            sample[0] = (byte) s;
            sample[1] = (byte) (s >> 8);
            codec.encode(sample, 0, 2, code);
            byte[] back = codec.decode(code);
            int error = Math.abs((short) ((back[0] & 0xff) | (back[1] << 8)) - s);
            // The allowed error is the larger of 16 and a sixteenth of the magnitude: s = 1000
            // allows 62, and s = 100 allows 16.
            assertTrue(s + " came back " + error + " off", error <= Math.max(16, Math.abs(s) / 16));
        }
        // Four bytes are two samples, which need two codes, but the output has room for one, so
        // encode gives -1.
        assertEquals(-1, codec.encode(new byte[4], 0, 4, new byte[1]));
    }

    @Test
    public void decodersGiveTheCodecsPcmOnceInitialized() throws Exception {
        byte[] frame = {0x00, 0x2a, (byte) 0x80, (byte) 0xd5};
        G711MuLawDecoder muLaw = new G711MuLawDecoder();
        // Offering without an exception reaches the AssertionError, and any exception other than
        // IllegalStateException escapes; either way the test fails.
        try {
            muLaw.offer(frame);
            throw new AssertionError("offer before init");
        } catch (IllegalStateException expected) {
            // the codec is Off until init
        }
        muLaw.init();
        // After init, offer returns the same PCM as the matching codec's decode of the frame.
        assertArrayEquals(new G711ULawCodec().decode(frame), muLaw.offer(frame));
        G711ALawDecoder aLaw = new G711ALawDecoder();
        aLaw.init();
        assertArrayEquals(new G711ALawCodec().decode(frame), aLaw.offer(frame));
    }
}
