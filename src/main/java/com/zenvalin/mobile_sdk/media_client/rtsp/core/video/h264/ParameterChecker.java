package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264;

import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks if a nal unit belongs to its sps or pps parameter set.
 *
 */
public class ParameterChecker {

    private final int _offset;

    private final List<Integer> _sps;
    private final List<Integer> _pps;

    /**
     * Creates a {@link ParameterChecker}
     *
     * @param offset of the h264 byte stream. Determines where
     *               h264 data starts inside a RTP packet.
     */
    public ParameterChecker(int offset) {
        super();
        this._offset = offset;
        _sps = new ArrayList<>();
        _pps = new ArrayList<>();
    }

    /**
     * Returns true if new param data
     *
     * @param buf frame
     * @return true if found new parameter set, else false
     * @throws IOException on error  (mostly non-existing SPS is referred
     *                     by the NAL or SPS is not correctly parsed)
     */
    public boolean check(byte[] buf) throws IOException {
        H264Frame.NalUnitType type = H264Frame.NalUnitType.getFromId(buf[_offset] & 0x1F);
        // check if we got already any SPS or PPS
        if ((type == H264Frame.NalUnitType.SPS
                || type == H264Frame.NalUnitType.PPS) || _sps.isEmpty() || _pps.isEmpty()) {
            if (type == H264Frame.NalUnitType.SPS) {
                return checkSPS(buf);
            } else if (type == H264Frame.NalUnitType.PPS) {
                return checkPPS(buf);
            }
        } else {
            return true;
        }
        return false;
    }

    private boolean checkSPS(byte[] buf) throws IOException {
        Parcer parcer = new Parcer(buf, _offset + 4);
        int seq_parameter_set_id = parcer.readUE();
        if (!_sps.contains(seq_parameter_set_id)) {
            _sps.add(seq_parameter_set_id);
            return true;
        }
        return false;
    }

    private boolean checkPPS(byte[] buf) throws IOException {
        Parcer parcer = new Parcer(buf, _offset + 1);
        int pic_parameter_set_id = parcer.readUE();
        int seq_parameter_set_id = parcer.readUE();
        if (_sps.contains(seq_parameter_set_id)) {
            if (!_pps.contains(pic_parameter_set_id)) {
                _pps.add(pic_parameter_set_id);
                return true;
            }
            return false;
        }
        throw new IOException("Non-existing SPS referenced..");
    }

    /**
     * Checks if the slice has an correct parameter set attached (PPS)
     *
     * @param buf a byte array
     * @throws IOException otherwise
     */
    public void checkSlicePPS(byte[] buf) throws IOException {
        H264Frame.NalUnitType type = H264Frame.NalUnitType.getFromId(buf[_offset] & 0x1F);
        if (type == H264Frame.NalUnitType.IDR_SLICE || type == H264Frame.NalUnitType.NON_IDR_SLICE) {
            Parcer parcer = new Parcer(buf, _offset + 1);
            parcer.readUE(); // first_mb_in_slice
            parcer.readUE(); // slice_type
            int pic_parameter_set_id = parcer.readUE();
            if (!_pps.contains(pic_parameter_set_id)) {
                throw new IOException("Non-existing PPS referenced..");
            }
        } else {
            throw new IOException();
        }
    }

    /**
     * Helper class to parse short-value nal units
     */
    public class Parcer {
        private byte[] _buffer;

        private int curByte = 0;
        private int nextByte = 0;
        public int current = 0;
        public int nBit;

        public int bitsRead;

        public Parcer(byte[] buf, int offset) throws IOException {
            _buffer = buf;
            int i = offset;
            current = offset;
            curByte = buf[i++];
            current = i;
            nextByte = buf[i++] & 0xFF;
            current = i;
        }

        private void advance() throws IOException {
            curByte = nextByte;
            nextByte = _buffer[current++] & 0xFF;
            nBit = 0;
        }

        private int read1Bit() throws IOException {
            if (nBit == 8) {
                advance();
                if (curByte == -1) {
                    return -1;
                }
            }
            int ret = (curByte >> (7 - nBit)) & 0x1;
            nBit++;
            bitsRead++;
            return ret;
        }

        private long readNBit(int n) throws IOException {
            if (n > 64) {
                throw new IllegalArgumentException("Can not read more then 64 bit");
            }
            long ret = 0;
            for (int i = 0; i < n; i++) {
                ret <<= 1;
                ret |= read1Bit();
            }
            return ret;
        }

        private int readUE() throws IOException {
            int bit;
            int leadingZeroBits = -1;
            for (bit = 0; bit == 0; leadingZeroBits++) {
                bit = read1Bit();
            }
            return (leadingZeroBits > 0) ? (int) ((1 << leadingZeroBits) - 1 + readNBit(leadingZeroBits)) : 0;
        }
    }
}
