/*
 * Depacketizes AAC-LC audio carried as MPEG-4 generic RTP with AU headers, one access unit per
 * packet. The constructor reads the fmtp sizeLength, indexLength and config values, rejects any
 * object type other than 2 and derives the frame duration. parseRtpUnit skips the
 * AU-headers-length field and the header bytes, then wraps the rest in an AacLcAudioFrame. Both
 * bit helpers count bit 0 as the most significant bit.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.audio;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.AacLcAudioFrame;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.audio.aac.AacLcAudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Mpeg4GenericRtpUnitParser extends AbstractRtpUnitParser {

    private static final String LOG_TAG = "Mpeg4GenericRtpUnitPars";

    public int _duration;

    /**
     * Bit widths of the AU header fields; _indexDeltaLength stays 0 when fmtp omits it.
     */
    public int _sizeLength;
    public int _indexLength;
    public int _indexDeltaLength;
    public int _samplesPerPacket;

    public String _mediaPayloadConfig;

    public AacLcAudioFormatInfo _formatInfo;

    public Mpeg4GenericRtpUnitParser(int sampleRate, int bitRate, FmtpData fmtpData) throws IOException {
        super(sampleRate, bitRate, fmtpData);

        if (!fmtpData.containsKey("sizeLength") || !fmtpData.containsKey("indexLength")) {
            throw new IOException("non-implemented AAC-hbr format");
        }
        // AAC-hbr
        _sizeLength = Integer.parseInt(fmtpData.getFirst("sizeLength"));
        _indexLength = Integer.parseInt(fmtpData.getFirst("indexLength"));
        if (fmtpData.containsKey("indexDeltaLength")) {
            _indexDeltaLength = Integer.parseInt(fmtpData.getFirst("indexDeltaLength"));
        }

        _mediaPayloadConfig = fmtpData.getFirst("config");
        // The config string is read as hex, so a value such as 1210 becomes the integer 0x1210
        // before conversion to a two-byte array.
        byte[] mediaPayloadConfigData = ByteOperations.to2ByteArray(Integer.decode("0x" + _mediaPayloadConfig));
        // AAC-LC
        int audioTypeID = selectBitsFromBytes(mediaPayloadConfigData, 0, 5);
        Log.d(LOG_TAG, "audioTypeID: " + audioTypeID);

        if (audioTypeID != 2) {
            throw new IOException("audio codec not implemented with ID: " + audioTypeID);
        }
        _formatInfo = AacLcAudioFormatInfo.parseConfig(mediaPayloadConfigData);
        _samplesPerPacket = _formatInfo.getSamplesPerBlock();
        // Float division keeps the fraction until the cast truncates it: 1024 samples at 44100 Hz
        // give 23.2 ms, stored as 23.
        _duration = (int) (_samplesPerPacket / (float) _sampleRate * 1000f);
        Log.d(LOG_TAG, "found duration: " + _duration);
    }

    /**
     * Lifts the byte to 0..255, shifts the field to the bottom and masks it with 2^bitLenght - 1.
     * For 0xB4 (10110100) with start 2 and length 3, the shift of 3 gives 10110 and mask 7 leaves
     * 110, that is 6. An overlong field is only logged, not rejected.
     */
    private int selectBitsFromByte(byte byteVal, int startBit, int bitLenght) {
        int intVal = byteVal;
        if (intVal < 0) {
            intVal += 256;
        }

        if (startBit + bitLenght > 8) {
            Log.e(LOG_TAG, "startBit: " + startBit + " + bitLenght: " + bitLenght + " is greater than byte size");
        }

        return (intVal >> 8 - startBit - bitLenght) & (int) (Math.pow(2, bitLenght) - 1);
    }

    /**
     * A field within one byte goes to selectBitsFromByte; otherwise the tail of the first byte is
     * taken, whole middle bytes are shifted in 8 bits at a time, and the last byte adds its top
     * remaining bits. With headers 0x01 0x48, a 13-bit field at bit 0 gives (1 << 5) + 9 = 41.
     */
    private int selectBitsFromBytes(byte[] byteVal, int startBit, int bitLenght) {
        if (bitLenght > 16) {
            Log.e(LOG_TAG, "getBitValue does not support bitLenght value greater than 16");
        }

        int startByte = (int) Math.floor(startBit / 8d);
        // A field ending exactly on a byte boundary, such as start 0 and length 8, also takes the
        // multi-byte path, where the next byte adds a zero-width read worth 0.
        int endByte = (int) Math.floor((startBit + bitLenght) / 8d);

        if (startByte == endByte) {
            return selectBitsFromByte(byteVal[startByte], startBit % 8, bitLenght);
        } else {
            int value = 0;
            int byteStartBit = startBit % 8;
            for (int i = startByte; i < byteVal.length; i++) {
                if (i == startByte) {
                    value += selectBitsFromByte(byteVal[i], byteStartBit, 8 - byteStartBit);
                    bitLenght -= 8 - byteStartBit;
                } else {
                    if (bitLenght <= 8) {
                        value = (value << bitLenght) + selectBitsFromByte(byteVal[i], 0, bitLenght);
                        break;
                    } else {
                        value = (value << 8) + (byteVal[i] < 0 ? byteVal[i] + 256 : byteVal[i]);
                        bitLenght -= 8;
                    }
                }
            }
            return value;
        }
    }

    public AudioFormatInfo getAudioFormatInfo() {
        return _formatInfo;
    }

    @Override
    public List<Frame> parseRtpUnit(byte[] payload, int width, int height, int marker_bit, long timestamp, boolean metaStream) throws IOException {
        List<Frame> frameList = new ArrayList<Frame>();

        Log.d(LOG_TAG, "RTP payload size: " + payload.length);

        if (payload.length < 2) {
            throw new IOException("RTP payload too short for AU headers length: " + payload.length);
        }

        // The first two bytes give the AU-headers length in bits; 16 bits means 2 header bytes, so
        // the AU data starts at offset 4.
        int AU_headers_lenght = ByteOperations.toInt(payload[0], payload[1]);
        Log.d(LOG_TAG, "AU_headers_lenght: " + AU_headers_lenght);

        if (AU_headers_lenght < _sizeLength + _indexLength) {
            throw new IOException("AU headers length " + AU_headers_lenght + " too short for AU header");
        }

        int headersLenghtInBytes = (int) Math.ceil(AU_headers_lenght / 8d);
        if (headersLenghtInBytes > payload.length - 2) {
            throw new IOException("AU headers length " + headersLenghtInBytes + " exceeds RTP payload size: " + payload.length);
        }
        byte[] headers = new byte[headersLenghtInBytes];
        System.arraycopy(payload, 2, headers, 0, headersLenghtInBytes);

        int AUsize1 = selectBitsFromBytes(headers, 0, _sizeLength);
        int AUindex1 = selectBitsFromBytes(headers, _sizeLength, _indexLength);
        Log.d(LOG_TAG, "AUsize1: " + AUsize1 + " AUindex1: " + AUindex1);

        int payloadOffset = 2 + headersLenghtInBytes;
        Log.d(LOG_TAG, "headersLenghtInBytes: " + headersLenghtInBytes);
        Log.d(LOG_TAG, "payloadOffset: " + payloadOffset);

        int payloadLength = payload.length - payloadOffset;
        // Only the first AU header is read, so its size must equal every byte after the headers;
        // otherwise the packet is rejected.
        if (AUsize1 != payloadLength) {
            throw new IOException("More than one AU unit present in RTP packet. This functionality is not implemented.");
        }
        byte[] auPayload = new byte[payloadLength];
        System.arraycopy(payload, payloadOffset, auPayload, 0, payloadLength);

        // A failure while building the frame is logged and swallowed, so the caller gets an empty
        // list instead of an exception.
        try {
            frameList.add(new AacLcAudioFrame(auPayload, _duration, timestamp, _sampleRate, _bitRate));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while parsing frame", e);
        }

        return frameList;
    }

    @Override
    public Frame[] getParameters() {
        return null;
    }
}
