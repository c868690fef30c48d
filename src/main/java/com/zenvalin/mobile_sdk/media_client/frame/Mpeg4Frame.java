package com.zenvalin.mobile_sdk.media_client.frame;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;

/**
 * MPEG 4 frame.
 */
public class Mpeg4Frame extends VideoFrame {
    private static final String CONTENT_TYPE = "image/mp4v";
    private static final String TAG = "Mpeg4Frame";

    /**
     * Frame type retrieved from the header.
     */
    public enum FrameType {

        /**
         * I-frame.
         */
        I_FRAME,
        /**
         * P-frame.
         */
        P_FRAME,
        /**
         * B-frame.
         */
        B_FRAME,
        /**
         * S-frame.
         */
        S_FRAME
    }

    private boolean _containsHeader;
    private FrameType _frameType;
    private byte[] _header;

    /**
     * Create a new MPEG 4 frame.
     *
     * @param frameData frame data
     * @throws IOException if data does not contain a correct MPEG 4 frame
     */
    public Mpeg4Frame(final byte[] frameData) throws IOException {
        // Width and height become -1, duration -1 and timestamp the current time.
        this(frameData, -1, -1);
    }

    /**
     * Searches the first 200 offsets for the VOP start code 00 00 01 B6 and reads the frame type
     * from it. Bytes before the code are kept as the header. Throws if no start code is found.
     */
    private void check() throws IOException {
        boolean check = false;
        byte[] vePat = new byte[]{0x00, 0x00, 0x01, (byte) 0xB6};
        for (int i = 0; i < Math.min(200, _data.length - 4); i++) {
            if (ByteOperations.checkBytes(_data, i, vePat)) {
                // check if we have some additional bytes as well
                if (_data.length > i + 6 && _data[i + 6] == (byte) 0x33) { // some extra byte at the end, just
                    // cut
                    if (_data.length > i + 6 + 1) {
                        byte load[] = new byte[_data.length - 7];
                        System.arraycopy(_data, 0, load, 0, i);
                        System.arraycopy(_data, i + 7, load, i, load.length - i);
                        _data = load;
                        // Offsets the loop's increment so index i is checked again.
                        --i;
                        continue;
                    }
                }
                // The top two bits of the byte after the start code pick the type. 0x47 gives 1, a
                // P-frame.
                int shift = (_data[i + 4] & 0xC0) >>> 6;
                switch (shift) {
                case 0:
                    _frameType = FrameType.I_FRAME;
                    break;
                case 1:
                    _frameType = FrameType.P_FRAME;
                    break;
                case 2:
                    _frameType = FrameType.B_FRAME;
                    break;
                case 3:
                    _frameType = FrameType.S_FRAME;
                    break;
                default: // should be impossible to get any other value on 2 bits shift
                    throw new IOException("unknown frame type, should be impossible");
                }
                Log.v(TAG, "check()::Frame type = " + _frameType.name());

                check = true;
                // A header found in the data replaces any header passed to the constructor. At
                // offset 0, the passed one is kept.
                if (i > 0) {
                    Log.v(TAG, "Found a header.");
                    _containsHeader = true;
                    _header = new byte[i];
                    System.arraycopy(_data, 0, _header, 0, _header.length);
                }
                break;
            }
        }

        if (!check) {
            throw new IOException(
                    "This is not a correct MPEG4 frame, vop_start_code not found in first 100 bytes");
        }
    }

    /**
     * Add a header to the frame.
     *
     * @param header header to be added to the frame
     */
    public void addHeader(final byte[] header) {
        // Prepends the bytes to the data without updating _header or the frame type, and each call
        // prepends again. A null header throws.
        _containsHeader = true;
        final byte[] nd = new byte[_data.length + header.length];
        System.arraycopy(header, 0, nd, 0, header.length);
        System.arraycopy(_data, 0, nd, header.length, _data.length);
        _data = nd;
    }

    /**
     * Returns the frame type retrieved from the header.
     *
     * @return frame type
     */
    public FrameType getFrameType() {
        return _frameType;
    }

    /**
     * Return the MPEG4 header.
     *
     * @return MPEG4 header, if it exists
     */
    public byte[] getHeader() {
        // Null unless the data held bytes before the start code or a header was passed or set.
        if (_header == null) {
            Log.w(TAG, "getHeader called while _header is null");
        }
        return _header;
    }

    @Override
    public VideoMode getVideoMode() {
        return VideoMode.MPEG4;
    }

    /**
     * This method returns true, if the frame already contains header, or false, if header is not available.
     * @return true, if frame contains header
     */
    public boolean hasHeaderInData() {
        return _containsHeader;
    }

    @Override
    public boolean isKeyFrame() {
        // Only I-frames are key frames and seekable; P, B and S frames are not.
        return _frameType == FrameType.I_FRAME;
    }

    /**
     * Set header to the frame.
     *
     * @param header header to be set for the frame
     */
    public void setHeader(final byte[] header) {
        // The same array becomes both the stored header and the prefix of the data.
        this._header = header;
        addHeader(header);
    }

    /**
     * Create a new MPEG 4 frame.
     *
     * @param frameData frame data
     * @param width     frame width
     * @param height    frame height
     * @throws IOException if data does not contain a correct MPEG 4 frame
     */
    public Mpeg4Frame(final byte[] frameData, final int width, final int height)
            throws IOException {
        this(frameData, width, height, null);
    }

    /**
     * Create a new MPEG 4 frame.
     *
     * @param frameData frame data
     * @param width     frame width
     * @param height    frame height
     * @param header    frame header
     * @throws IOException if data does not contain a correct MPEG 4 frame
     */
    public Mpeg4Frame(final byte[] frameData, final int width, final int height, final byte[] header)
            throws IOException {
        this(frameData, width, height, -1, System.currentTimeMillis(), header);
    }

    /**
     * Create a new MPEG 4 frame.
     *
     * @param frameData frame data
     * @param width     frame width
     * @param height    frame height
     * @param duration  duration
     * @param timeStamp timestamp
     * @throws IOException if data does not contain a correct MPEG 4 frame
     */
    public Mpeg4Frame(final byte[] frameData, final int width, final int height, final int duration,
            final long timeStamp) throws IOException {
        this(frameData, width, height, duration, timeStamp, null);
    }

    /**
     * Create a new MPEG 4 frame.
     *
     * @param frameData frame data
     * @param width     frame width
     * @param height    frame height
     * @param duration  duration
     * @param timeStamp timestamp
     * @param header    header for the frame
     * @throws IOException if data does not contain a correct MPEG 4 frame
     */
    public Mpeg4Frame(final byte[] frameData, final int width, final int height, final int duration,
            final long timeStamp, final byte[] header) throws IOException {
        // Width and height are taken as given, not parsed. check() runs last and may replace _data
        // and _header.
        super(frameData, duration, timeStamp);
        _width = width;
        _height = height;
        _header = header;

        // full frame check to detect an incorrect frame
        check();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }
}
