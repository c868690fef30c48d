package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264;

import android.util.Base64;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser for Rtp packets containing H264 frames.
 *
 */
public class H264RtpUnitParser extends AbstractRtpUnitParser {

    private static final String LOG_TAG = "H264RtpUnitParser";

    // first frame
    public boolean _firstFrameFinished = false;

    // frame parameters
    public Frame[] _parameterSets;

    // frame data
    public byte[] _frameDataBuffer;
    public int _frameDataBufferOffset;

    /**
     * Create H264 Parser with given properties.
     *
     * @param sampleRate sample rate of the source
     * @param bitRate    bit rate of the source
     * @param fmtpData   Data from the fmtp attribute of the SDP.
     */
    public H264RtpUnitParser(int sampleRate, int bitRate, FmtpData fmtpData) {
        super(sampleRate, bitRate, fmtpData);
        // allocate frame data buffer
        _frameDataBuffer = new byte[50000];
        // parse fmtp
        if (fmtpData != null) {
            parseFmtp(fmtpData);
        }
    }

    private Frame createFrame(byte[] frameData, long timestamp, int width, int height) {
        byte[] tmpFrame = new byte[frameData.length + 3];
        // add nal unit startcode
        byte[] startCode = {0x0, 0x0, 0x1};
        System.arraycopy(startCode, 0, tmpFrame, 0, 3);
        System.arraycopy(frameData, 0, tmpFrame, 3, frameData.length);
        return new H264Frame(tmpFrame, width, height, -1, timestamp);
    }

    @Override
    public Frame[] getParameters() {
        return _parameterSets;
    }

    /**
     * Parse fmtp
     * @return true if any parameter could be found, otherwise false
     */
    public boolean parseFmtp(FmtpData fmtpData) {
		String param = fmtpData.getFirst("sprop-parameter-sets");
		if (param != null) {
			Log.d(LOG_TAG, "sprop params: " + param);
			String[] paramsBase64 = param.split(",");
			_parameterSets = new Frame[paramsBase64.length];
			for (int i = 0; i < paramsBase64.length; i++) {
				byte[] paramBinary = Base64.decode(paramsBase64[i], Base64.DEFAULT);
				_parameterSets[i] = createFrame(paramBinary, System.currentTimeMillis(), -1, -1);
			}
			return true;
		}
        return false;
    }
    
    /**
	 * Parses the read byte array of a RTP package and returns a list of frames.
	 * 
	 * @param payload RTP packet payload (byte array)
	 * @param width frame width
	 * @param height frame height
	 * @param marker_bit marker bit of the RTP packet
	 * @param timestamp timestamp of the frames
	 * @param metaStream flag if this is meta data or video/audio
	 *            information
	 * @return list of Frames. Returns an empty list if no frame could be parsed.
	 */
    @Override
    public List<Frame> parseRtpUnit(byte[] payload, int width, int height, int marker_bit, long timestamp, boolean metaStream) throws IOException {
		int length = payload.length;
		int i = 0;
		boolean endOfNal = false;
		List<Frame> frames = new ArrayList<>();
		try {
			// check if frame data buffer needs to be increased
			while (_frameDataBufferOffset + length > _frameDataBuffer.length) {
				// increase the buffer size
				synchronized (_frameDataBuffer) {
					byte[] tmp = new byte[_frameDataBuffer.length + 50_000];
					System.arraycopy(_frameDataBuffer, 0, tmp, 0, _frameDataBuffer.length);
					Log.d(LOG_TAG, "increased buffer size with 50k");
					_frameDataBuffer = tmp;
				}
			}
		} catch (IndexOutOfBoundsException ex) {
			Log.d(LOG_TAG, "Read Fully: " + _frameDataBufferOffset + ", " + length);
			throw ex;
		}
		// byte 0: contain forbidden_zero_bit, nal_ref_idc and nal_unit_type
		byte b = payload[i];
		i++;
		int forbidden_zero_bit = b >> 7 & 1;
		int nal_ref_idc = b >> 5 & 3;
		int nal_unit_type = b & 0x1F;
		if (forbidden_zero_bit != 0) {
			throw new IOException("NAL Unit Octet problem, forbidden_zero_bit not 0");
		}

		Log.d(LOG_TAG, "f: " + forbidden_zero_bit + ", nri: " + nal_ref_idc + ", type: " + nal_unit_type);
		// It is fragmented: FU-A
		if (nal_unit_type == 28) {
			Log.d(LOG_TAG, "FU-A ");
			// byte 1: contains start_bit, end_bit, reserved bit and nal_unit_type
			b = payload[i];
			i++;
			int start_bit = b >> 7 & 1;
			int end_bit = b >> 6 & 1;
			int rebuilt_bit = b >> 5 & 1;
			int nal_unit_type2 = b & 0x1F;
			if (rebuilt_bit != 0) {
				throw new IOException("FU header problem, reserved bit not 0");
			}

			Log.d(LOG_TAG, "s: " + start_bit + ", e: " + end_bit + ", r: " + rebuilt_bit + ", type2: " + nal_unit_type2);
			// NAL Unit Header == nalu_type with nri from header
			if (start_bit == 1) {
				// a nri of 0 is replaced by 1
				byte nalUnitHeader = (byte) (nal_unit_type2 | (checkNalRefIdc(nal_ref_idc) << 5));
				_frameDataBuffer[_frameDataBufferOffset++] = nalUnitHeader;
				Log.d(LOG_TAG, "nal header: " + Integer.toBinaryString(nalUnitHeader));
			}
			int remainder = length - 2;
			// Copy the whole data to the frame
			int tmpLength = remainder;
			System.arraycopy(payload, i, _frameDataBuffer, _frameDataBufferOffset, tmpLength);
			_frameDataBufferOffset += tmpLength;
			if (end_bit == 1) {
				endOfNal = true;
			}
		// STAP-A
		} else if (nal_unit_type == 24) {
			Log.d(LOG_TAG, "STAP_A ");
			int remainder = length - 1;
			// read all NAL units from the single packet
			while (remainder > 0) {
				int headerLength = 2;
				if (remainder < headerLength) {
					throw new IOException("STAP-A packet truncated");
				}
				int nal_unit_length = ByteOperations.toInt(payload[i], payload[i + 1]);
				Log.d(LOG_TAG, "nalSize: " + nal_unit_length);
				if (nal_unit_length <= 0 || nal_unit_length > remainder - headerLength) {
					throw new IOException("STAP-A NAL unit size invalid: " + nal_unit_length);
				}
				i += headerLength;
				byte[] nalUnit = new byte[nal_unit_length];
				System.arraycopy(payload, i, nalUnit, 0, nal_unit_length);
				remainder -= nal_unit_length + headerLength;
				i += nal_unit_length;
				H264Frame.NalUnitType type = H264Frame.NalUnitType.getFromId(nalUnit[0] & 0x1F);
				boolean isDelimiter = type == H264Frame.NalUnitType.AUD || type == H264Frame.NalUnitType.SEI;
				if (!isDelimiter) {
					frames.add(createFrame(nalUnit, timestamp, width, height));
				} else {
					if (type == H264Frame.NalUnitType.SEI) {
						Log.d(LOG_TAG, "  STAP_A: unit type is SEI. Ignored");
					}
				}
			}
			// NAL Unit == NAL Unit from RTP packet
		} else if (nal_unit_type < 24) { // NAL unit is only inside this RTP packet!
			Log.d(LOG_TAG, "SINGLE FRAME ");
			if (_frameDataBufferOffset != 0) {
				Log.w(LOG_TAG, "Unfragmented frame with offset > 0 found: " + _frameDataBufferOffset);
				_frameDataBufferOffset = 0;
			}
			_frameDataBuffer[_frameDataBufferOffset++] = b;
			try {
				System.arraycopy(payload, i, _frameDataBuffer, _frameDataBufferOffset, length - 1);
				_frameDataBufferOffset += length - 1;
			} catch (IndexOutOfBoundsException IB) {
				throw IB;
			}
			endOfNal = true;
		} else { // no valid nal unit type
			Log.d(LOG_TAG, "strange type found: " + nal_unit_type);
		}
		if (endOfNal) {
			byte[] frameData = new byte[_frameDataBufferOffset];
			System.arraycopy(_frameDataBuffer, 0, frameData, 0, frameData.length);
			if (metaStream) {
				Log.d(LOG_TAG, "frame is metastream, parse SEI");
				// ignore SEI
			} else {
				H264Frame.NalUnitType type = H264Frame.NalUnitType.getFromId(frameData[0] & 0x1F);
				boolean isDelimiter = type == H264Frame.NalUnitType.AUD || type == H264Frame.NalUnitType.SEI;
				if (!isDelimiter) {
					// handle here the h264 video frame
                    Frame frame = createFrame(frameData, timestamp, width, height);
                    frames.add(frame);
                // ignore nal units sei and aud
				} 
			}
			_frameDataBufferOffset = 0;
		}
		if (frames.size() > 0 && !_firstFrameFinished) {
			Log.d(LOG_TAG, "first video frame completed, precatinate parameter frames");
			_firstFrameFinished = true;
			// insert parameters sets before first frame
			if (_parameterSets != null) {
				for (i = 0; i < _parameterSets.length; i++) {
					_parameterSets[i].setTimestamp(timestamp);
					frames.add(i, _parameterSets[i]);
				}
			}
		}
		return frames;
	}

    /**
     * Check if nal_ref_idc is 0 and if it is, change it to 1.
     *
     * @param nal_ref_idc an Int
     * @return an Int
     */
    public int checkNalRefIdc(int nal_ref_idc) {
        if (nal_ref_idc == 0) {
            nal_ref_idc = 1;
        }
        return nal_ref_idc;
    }
}
