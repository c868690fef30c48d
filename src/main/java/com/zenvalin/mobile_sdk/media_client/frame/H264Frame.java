package com.zenvalin.mobile_sdk.media_client.frame;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class H264Frame extends VideoFrame {

    public enum NalUnitType {
        NON_IDR_SLICE(1),
        IDR_SLICE(5),
        SEI(6),
        SPS(7),
        PPS(8),
        AUD(9);
        //Map added to get the NalUnit Type from the ID without requiring to iterate through all the entries in the enum
        private static final Map<Integer, NalUnitType> _nalUnits = new TreeMap<Integer, NalUnitType>();

        static {
            for (NalUnitType type : NalUnitType.values()) {
                _nalUnits.put(type._id, type);
            }
        }

        public static NalUnitType getFromData(byte[] data, int offset) {
            return getFromId(0x1F & data[offset]);
        }

        //As the fourth byte contains the information of the Nal unit we have to check based on that the
        // type of image.
        public static NalUnitType getFromId(int id) {
            if (NalUnitType._nalUnits.containsKey(id)) {
                return NalUnitType._nalUnits.get(id);
            }
            return null;
        }

        private int _id;

        private NalUnitType(int id) {
            this._id = id;
        }

    }

    public enum SliceType {

        P(0),
        B(1),
        I(2),
        SP(3),
        SI(4);
        private static final Map<Integer, SliceType> _slices = new TreeMap<Integer, SliceType>();

        static {
            for (SliceType type : SliceType.values()) {
                _slices.put(type._id, type);
            }
        }

        public static SliceType getFromId(int id) {
            if (id > 4) {
                id -= 5;
            }
            if (_slices.containsKey(id)) {
                return _slices.get(id);
            }
            return null;
        }

        private int _id;

        private SliceType(int id) {
            this._id = id;
        }

    }

    private static final String LOG_TAG = "H264Frame";
    private static final String CONTENT_TYPE = "image/h264";
    private NalUnitType _type;
    private boolean _forceAsKeyframe;

    public static byte[] getProfileLevelAsBytes(byte[] SPS) throws IOException {
        // sps_data[1]: Note, first byte is not part of SPS defined in rfc, but part of NAL unit!
        byte profileLevel[] = new byte[]{SPS[1], SPS[2], SPS[3]};
        return profileLevel;
    }

    // SPS to SDP profile-level-id conversion
    public static String getProfileLevelAsHexStr(byte[] SPS) throws IOException {
        byte framePayload[] = getProfileLevelAsBytes(SPS);
        String sdpSPS = "";
        for (int i = 0; i < 3; i++) {
            String tmpStr = Integer.toHexString(framePayload[i] & 0xFF);
            if (tmpStr.length() == 1) {
                tmpStr = "0" + tmpStr;
            }
            sdpSPS += tmpStr;
        }
        return sdpSPS;
    }

    private static NalUnitType parseNalUnitType(byte[] frameData) {
        if (frameData.length > 3) {
            return NalUnitType.getFromId(0x1F & frameData[3]);
        }
        return null;
    }

    public static SliceType parseSliceType(byte[] frameData) throws IOException {
        // skip first_mb_in_slice (starting at bit 32), then read slice_type
        SliceType result = SliceType.getFromId(ByteOperations.fromExpGolombToInt(frameData,
                ByteOperations.fromExpGolombToInt(frameData, 32).getBitOffset()).getValue());
        Log.d(LOG_TAG, "Slice type: " + result);
        return result;
    }

    public H264Frame(byte[] data) {
        this(data, -1, -1);
    }

    public H264Frame(byte[] data, int width, int height) {
        this(data, width, height, -1, System.currentTimeMillis());
    }

    public H264Frame(byte[] data, int width, int height, int duration, long timestamp) {
        this(data, width, height, duration, timestamp, false);
    }

    public H264Frame(byte[] data, int width, int height, int duration, long timestamp, boolean forceAsKeyFrame) {
        super(data, duration, timestamp);
        this._width = width;
        this._height = height;
        this._type = H264Frame.parseNalUnitType(this._data);
        this._forceAsKeyframe = forceAsKeyFrame;
    }

    public H264Frame(H264Frame h264Frame) {
        super(h264Frame._data, h264Frame._duration, h264Frame._timestamp);
        this._width = h264Frame._width;
        this._height = h264Frame._height;
        this._type = h264Frame._type;
        this._forceAsKeyframe = h264Frame._forceAsKeyframe;
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    /**
     * NALU units in 'AnnexB' are prefixed with a startcode: 0x00 00 01 or 0x00
     * 00 00 01. In the RTP version these startcodes are omitted.
     * <p/>
     * Adds a start code prefix where the data does not already have one.
     */
    public byte[] getDataAnnexB() {
        byte bytes[] = this.getData();
        //if Nal prefixed by number of null bytes, fix prefix
        int i = 0;
        while (bytes[i] == 0x0) {
            i++;
        }

        // 1) Start code prefix  : 0x00 00 00 01
        if (i == 0) {
            byte newBytes[] = new byte[bytes.length + 4]; //prefix start code 0x00 00 00 01
            for (int j = 0; j < 3; j++) {
                newBytes[j] = 0;
            }
            newBytes[3] = 1;
            System.arraycopy(bytes, 0, newBytes, 4, bytes.length);
            return newBytes;

        } else if (i > 0 && i < 3) {
            byte newBytes[] = new byte[bytes.length + 3 - i]; //pad to three leading null bytes
            for (int j = 0; j < 3 - i; j++) {
                newBytes[j] = 0;
            }
            System.arraycopy(bytes, 0, newBytes, 3 - i, bytes.length);
            return newBytes;
        } else {
            // 2) start code prefix: 0x00 00 01
            return bytes;
        }
    }

    public byte[] getDataWithoutLeadingBytes() {
        byte newBytes[] = new byte[this._data.length - 3];
        System.arraycopy(this._data, 3, newBytes, 0, this._data.length - 3);
        return newBytes;
    }

    public NalUnitType getNalUnitType() {
        return this._type;
    }

    @Override
    public VideoMode getVideoMode() {
        return VideoMode.H264;
    }

    public boolean hasImage() {
        return this._type == NalUnitType.IDR_SLICE || this._type == NalUnitType.NON_IDR_SLICE;
    }

    @Override
    public boolean isKeyFrame() {
        return this._forceAsKeyframe || this._type == NalUnitType.IDR_SLICE;
    }

    @Override
    public boolean isPropertySet() {
        return this._type == NalUnitType.PPS || this._type == NalUnitType.SPS;
    }

}
