/*
 * Wraps a JPEG byte array as an MJPEG video frame that is always a key frame, and reads metadata
 * out of its markers. The main constructor checks for the 0xFF 0xD8 start. When the class-wide
 * STRICT flag is set, it also requires an end marker near the tail. It then calls scanHeader,
 * which fills width, height and sampling factor from the first SOF0 or SOF2 segment. scanHeader
 * jumps from segment to segment using their length fields, and on any exception hands the work to
 * the byte-by-byte scanHeaderOld. getQuantTables and isPrivacyFrame read _data on demand after
 * construction.
 */
package com.zenvalin.mobile_sdk.media_client.frame;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A JPEG frame. Each JPEG frame is always keyframe, and cannot have properties.
 */
public class JpegFrame extends VideoFrame {
    /**
     * existsEOI looks for this byte right after an 0xFF, and PRIVACY_DATA ends with it.
     */
    private static final byte EOI_MARKER_CODE = (byte) 217; // 0xD9
    /**
     * Caps the offset both header scanners reach, so a frame whose SOF lies beyond it keeps width
     * and height at 0.
     */
    private static final int MAX_HEADER_LENGTH = 1600;
    /**
     * Static, so setStrict changes the end-marker check for every JpegFrame constructed
     * afterwards, not just one instance.
     */
    private static boolean STRICT = true;
    private static final String TAG = "JpegFrame";
    private static final String CONTENT_TYPE = "image/jpeg";
    /**
     * Only scanHeader sets this, when it finds SOF; scanHeaderOld never does, so it stays 0
     * whenever the fallback ran.
     */
    private byte _samplingFactor;
    /**
     * isPrivacyFrame compares this array byte for byte against the last PRIVACY_DATA.length bytes
     * of _data; its final two bytes are 0xFF and EOI_MARKER_CODE.
     */
    private final static byte[] PRIVACY_DATA = new byte[]{(byte) 250, (byte) 22, (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 2,
            (byte) 138, (byte) 40, (byte) 160, (byte) 15,
            (byte) 255, EOI_MARKER_CODE
    };


    /**
     * Create a new JPEG frame.
     *
     * @param data JPEG frame data
     * @throws IOException When data is not a correct JPEG frame
     */
    public JpegFrame(final byte[] data) throws IOException {
        // The timestamp is the wall-clock time at construction; the next constructor adds a
        // duration of -1.
        this(data, System.currentTimeMillis());
    }

    /**
     * Walks backwards from the end of the data; the first 0xFF it meets decides the result, unless
     * the byte after it is 0x01, which is skipped.
     */
    private boolean existsEOI() {
        // The loop covers i = 2 up to check - 1, so it checks at most 48 tail positions. For a
        // 3-byte array check is 1, nothing is scanned, and the result is false.
        int check = Math.min(50, _data.length - 2);
        for (int i = 2; i < check; i++) {
            // Example: data ending FF D9 00 00 gives zeros at i = 2 and i = 3, then at i = 4 it
            // finds 0xFF followed by 0xD9 and returns true.
            if (_data[_data.length - i] == (byte) 0xff) {
                byte next = _data[_data.length - i + 1];
                if (next == EOI_MARKER_CODE) {
                    return true;
                } else if (next == 1) {
                    // tem marker
                } else {
                    // if this code comes, then there is no EOI
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean isStrict() {
        return STRICT;
    }

    /**
     * Jumps from segment header to segment header, starting right after SOI, until it finds
     * SOF0/SOF2 or passes MAX_HEADER_LENGTH.
     */
    private void scanHeader() {
        int i = 2; // start after SOI marker
        boolean found = false;
        while (i < MAX_HEADER_LENGTH && !found) {
            try {
                // Any segment that does not start with 0xFF makes the rest of the scan fall back
                // to scanHeaderOld.
                if (_data[i] != (byte) 0xFF) {
                    throw new IOException("Unexpected byte in header");
                }
                // SOF0 or SOF2
                if (_data[i + 1] == (byte) 0xc0 || _data[i + 1] == (byte) 0xc2) {
                    // Offsets from the 0xFF: marker code at +1, length at +2..+3, precision at +4,
                    // then height at +5..+6 and width at +7..+8.
                    _height = ByteOperations.toInt(_data[i + 5], _data[i + 6]);
                    _width = ByteOperations.toInt(_data[i + 7], _data[i + 8]);
                    // Sizes outside 2048x1536 are logged and reset to 0, which getWidth and
                    // getHeight document as unknown.
                    if (_width < 0 || _width > 2048 || _height < 0 || _height > 1536) {
                        Log.e(TAG, "parsed incorrect width or height: " + _width + "x" + _height + "\n"
                                + ByteOperations.toByteString(_data, 0, 256));
                        _width = 0;
                        _height = 0;
                    }
                    // In the SOF layout, +9 is the component count and +10 the first component id,
                    // so +11 holds that component's sampling-factor byte.
                    _samplingFactor = _data[i + 11];

                    // we found SOF, so scanning stops after this segment
                    found = true;
                }
                // just scan length of atomic and skip
                int len = ByteOperations.toInt(_data[i + 2], _data[i + 3]);
                // If toInt yields 16 for bytes 00 10 at i = 2, the next segment is expected at 2 +
                // 16 + 2 = 20; the +2 covers the two marker bytes.
                if (len <= 0) {
                    throw new IOException("Atomic length cannot be negative");
                }
                i += (len + 2); // also marker itself

            } catch (Exception e) { // fall back to the old method
                // This also catches reads past the end of a short array. The fallback rescans from
                // offset 2, and the loop is then left.
                Log.e(TAG, "scanHeader()::Failed with new method", e);
                scanHeaderOld();
                break;
            }
        }
    }

    /**
     * Byte-by-byte fallback that looks for an 0xFF followed by 0xC0 or 0xC2, and gives up when it
     * meets DHT (0xC4) first.
     */
    private void scanHeaderOld() {
        // detect width and height
        byte[] header = _data;
        byte current;
        boolean found = false;
        // Arrays of 2 bytes or fewer start with prev = 0; the loop bound is then negative, so
        // nothing is scanned.
        byte prev = header.length > 2 ? header[2] : 0; // see if we have 0xff
        int i = 2; // start after SOI marker
        // Since i is incremented before use, i stays at most length - 8 inside the body, so
        // reading i + 7 stays in range.
        while (i < Math.min(MAX_HEADER_LENGTH, header.length - 8) && !found) {
            current = header[++i];
            if (prev == (byte) 0xff) {
                // SOF0 or SOF2
                if (current == (byte) 0xc0 || current == (byte) 0xc2) {
                    // Here i points at the marker code rather than the 0xFF, so every offset is
                    // one less than in scanHeader.
                    _height = ByteOperations.toInt(header[i + 4], header[i + 5]);
                    _width = ByteOperations.toInt(header[i + 6], header[i + 7]);
                    if (_width < 0 || _width > 2048 || _height < 0 || _height > 1536) {
                        Log.e(TAG, "scanHeaderOld()::Parsed incorrect width or height: " + _width + "x" + _height + "\n"
                                + ByteOperations.toByteString(_data, 0, 256));
                        _width = 0;
                        _height = 0;
                    }
                    found = true;
                } else if (current == (byte) 0xc4) { // DHT
                    // we just don't want to enter DHT table
                    break;
                }
            }
            prev = current;
        }
    }

    /**
     * Takes effect only for frames constructed after the call; existing frames are not rechecked.
     */
    public static void setStrict(boolean strict) {
        STRICT = strict;
    }

    /**
     * This method returns quantization tables from the data, or an empty array, if the data does not contain
     * quantization table.
     *
     * @return quantization table data
     */
    public byte[] getQuantTables() {
        // Finds the first DQT segment and returns its 64-byte tables, plus those of any DQT
        // segments that follow it directly, joined in order.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (int i = 2; i < _data.length - 2; i++) {
            if (_data[i] == (byte) 0xFF) {
                // The length is read before the marker is known, so it also drives the skip for
                // non-DQT segments.
                int len = ByteOperations.toInt(_data[i + 2], _data[i + 3]);
                if (_data[i + 1] == (byte) 0xDB) { // marker DQT
                    // i now points at the byte just before the first 64-byte table.
                    i += 4; // skip to the first quantization table
                    len -= 2; // we read length of atomic
                    while (len > 0) {
                        // Each table is taken as 65 bytes: one leading byte, skipped by ++i, and
                        // 64 values. Example: a length of 67 becomes 65, one table is copied, and
                        // len reaches 0. A length of 132 copies two tables.
                        baos.write(_data, ++i, 64);
                        i += 64;
                        len -= 65;
                    }
                    // we must process also the next quantizaiton tables
                    while (_data[i] == (byte) 0xFF && _data[i + 1] == (byte) 0xDB) {
                        // Each following DQT segment is assumed to hold exactly one table, so five
                        // bytes are skipped before copying 64.
                        i += 2; // skip marker
                        i += 2; // skip length
                        i += 1; // skip name
                        baos.write(_data, i, 64);
                        i += 64; // skip the table
                    }
                    return baos.toByteArray();
                }
                // With 0xFF at i = 2 and a length of 16, i becomes 19 and the loop's increment
                // lands on 20, the next marker.
                i += len + 1; // skip the segment, the loop skips the last byte
            }
        }
        Log.w(TAG, "WARNING: JPEG image has no quantization table");
        // No DQT found, so the returned array is empty.
        return baos.toByteArray();
    }

    public byte getSamplingFactor() {
        return _samplingFactor;
    }

    @Override
    public VideoMode getVideoMode() {
        return VideoMode.MJPEG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPrivacyFrame() {
        // True only when the frame ends with exactly the PRIVACY_DATA bytes.
        return ByteOperations.checkBytes(_data, _data.length - PRIVACY_DATA.length, PRIVACY_DATA);
    }

    /**
     * Create a new JPEG frame.
     *
     * @param data      JPEG frame data
     * @param timeStamp timestamp
     * @throws IOException When data is not a correct JPEG frame
     */
    public JpegFrame(final byte[] data, final long timeStamp) throws IOException {
        this(data, -1, timeStamp);
    }

    /**
     * Create a new JPEG frame
     *
     * @param frameData frame data
     * @param duration  duration of the frame
     * @param timeStamp timestamp
     * @throws IOException When data is not a correct JPEG frame
     */
    public JpegFrame(final byte[] frameData, final int duration, final long timeStamp) throws IOException {
        super(frameData, duration, timeStamp);
        // super only stores the reference, so the null check can come after it.
        if (frameData == null) {
            throw new IOException("Invalid JPEG frame: data is null");
        }
        if (frameData.length < 2) {
            throw new IOException("Invalid JPEG frame: not enough bytes in data = " + frameData.length);
        }
        // Every JPEG must begin with SOI (0xFF 0xD8); anything else is rejected and its first two
        // bytes are reported in hex.
        if (!ByteOperations.checkBytes(frameData, 0, new byte[]{(byte) 0xFF, (byte) 0xD8})) {
            throw new IOException("Invalid JPEG frame: starts with " + Integer.toHexString(frameData[0]) + " "
                    + Integer.toHexString(frameData[1]));
        }
        // if required, check the EOI marker
        if (STRICT) {
            // On failure the message shows at most the last 15 bytes, to help spot a truncated
            // frame.
            if (!existsEOI()) {
                throw new IOException("Invalid JPEG frame, ends with: "
                        + (_data.length > 15 ? ByteOperations.toByteString(_data, _data.length - 15, 15)
                        : ByteOperations.toByteString(_data)));
            }
        }
        // Runs last, so width, height and sampling factor are filled only for data that passed the
        // checks above.
        scanHeader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public boolean isKeyFrame() {
        // Every JPEG decodes on its own, so isSeekable, which delegates here, is also always true.
        return true;
    }

}
