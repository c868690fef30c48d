/*
 * Reassembles MPEG-4 video frames by appending every RTP payload unchanged to a growing buffer.
 * When a packet has marker set to 1, the buffered bytes are emitted as one Mpeg4Frame with the
 * given size and timestamp. The config value from the stream's fmtp data, if present, is converted
 * and kept as a header that getHeader returns; parseRtpUnit does not use it. The buffer and offset
 * persist between calls, so packets must arrive in order on one instance.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mpeg4;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.Mpeg4Frame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Mpeg4RtpUnitParser extends AbstractRtpUnitParser
{
    private final static String TAG = "Mpeg4RtpUnitParser";
    
    private byte[] _header;
    
    public byte[] _frameDataBuffer = new byte[50000];
    public int _frameDataBufferOffset;

    public Mpeg4RtpUnitParser(int sampleRate, int bitRate, FmtpData fmtpData)
    {
        super(sampleRate, bitRate, fmtpData);
        // Without fmtp data the header stays null.
        if(fmtpData != null) {
            parseFmtp(fmtpData);
        }
    }
    
    private void parseFmtp(FmtpData data)
    {
        // A conversion failure is only logged, and the header stays unset.
        String header = data.getFirst("config");
        if(header != null)
        try {
            setHeader(ByteOperations.toByteArray(header));
        } catch(Exception e) {
            Log.e(TAG, "parseFmtp()::Failed to parse config header");
        }
    }
    
    public byte[] getHeader()
    {
        return _header;
    }

    
    @Override
    public Frame[] getParameters()
    {
        return null;
    }

    @Override
    public List<Frame> parseRtpUnit(byte[] data, int width, int height, int marker, long timestamp, boolean metaStream) throws IOException
    {
        // The whole payload is copied from index 0; no payload header is stripped.
        int frameDataOffset = 0;
        final int frameDataLength = data.length;
        
        try {
            while (true) {
                if (_frameDataBufferOffset + frameDataLength <= _frameDataBuffer.length) {
                    System.arraycopy(data, frameDataOffset,_frameDataBuffer,_frameDataBufferOffset, frameDataLength);
                    break;
                }
                synchronized (_frameDataBuffer) {
                    byte[] newBuffer = new byte[_frameDataBuffer.length+ 50000];
                    System.arraycopy(_frameDataBuffer, 0, newBuffer, 0, _frameDataBuffer.length);
                    Log.d(TAG, "increased buffer size with 50k");
                    _frameDataBuffer = newBuffer;
                }
            }
        } catch(IndexOutOfBoundsException e) {
            // Logs the offset and length, then rethrows to the caller.
            Log.d(TAG, "Read Fully: " + _frameDataBufferOffset +", " + frameDataLength);
            throw e;
        }
        
        _frameDataBufferOffset += frameDataLength;
        List<Frame> frames = new ArrayList<Frame>();
        if (marker == 1)
        {
            try {
                // The copy is trimmed to the filled length. The offset is reset before the frame
                // is built, so a failure in the Mpeg4Frame constructor still discards the buffered
                // bytes.
                byte[] tmp = new byte[_frameDataBufferOffset];
                System.arraycopy(_frameDataBuffer,0,tmp,0, _frameDataBufferOffset);
                 
                _frameDataBufferOffset = 0;
                frames.add(new Mpeg4Frame(tmp, width, height, -1, timestamp));
            } catch (Exception e) {
                // Such a failure is logged, and an empty list is returned for this packet.
                Log.e(TAG, "Error while parsing frame", e);
            }
        }
        return frames;
    }
    
    public void setHeader(byte[] data)
    {
        _header = data;
    }
}
