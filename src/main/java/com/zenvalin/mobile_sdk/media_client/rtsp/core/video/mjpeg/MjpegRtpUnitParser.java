/*
 * Reassembles JPEG images from RTP packets. Each call parses the payload header, may read
 * quantization tables, and appends the remaining payload bytes to a growing buffer. When a packet
 * arrives with marker set to 1, JPEG headers are built from the last parsed type, q, dimension
 * bytes and tables. They are put in front of the buffered bytes and returned as one timestamped
 * JpegFrame. The buffer, offset and table fields persist between calls, so the packets of one
 * image must be fed in order through the same instance.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mjpeg;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.JpegFrame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MjpegRtpUnitParser extends AbstractRtpUnitParser
{
    /**
     * Size of the scratch array that makeHeaders writes the generated headers into.
     */
    private static int MAX_HEADER_SIZE = 1024;
   
    /**
     * Holds payload bytes of the image being assembled; it grows by 50000 bytes at a time and is
     * never shrunk.
     */
    public byte[] _frameDataBuffer = new byte[50000];
    /**
     * Count of valid bytes in the buffer; it is reset to 0 after each emitted frame.
     */
    public int _frameDataBufferOffset;

    private byte[] _chroma;
    private byte[] _luminance;
    
    public MjpegRtpUnitParser(int sampleRate, int bitRate, FmtpData fmtpData)
    {
        super(sampleRate, bitRate, fmtpData);
    }
    
    @Override
    public List<Frame> parseRtpUnit(byte[] data, int width, int height, int marker, long timestamp, boolean metaStream) throws IOException
    {
        byte _type = 0;
        int q = 0;
        int type_specific = 0; 
        long fragment_offset;
        int headerLength = 8;
        int length = data.length; 
        
        // Z tracks where the next header section or the payload starts within data.
        int Z = 8;
        byte[] tmp = new byte[8];
        System.arraycopy(data, 0, tmp, 0, tmp.length);
        
        if (tmp[7] == 0)         
        {
            int z = 0; 
            
            // z ends one past the first non-zero byte scanned from the end, or at 8
            for (; z < 8; ) 
                if (tmp[8 - z++ - 1] != 0) 
                    break;
            
            // Trailing zero header bytes are filled with the bytes that follow the header, and Z
            // moves past those bytes. With only tmp[7] zero, z is 2, data[8] lands in bytes[7] and
            // Z becomes 9.
            byte[] bytes = new byte[8];
            System.arraycopy(data, 0, bytes, 0, 8);
            System.arraycopy(data, 8, bytes, 8 - z + 1, z - 1);
            Z = 8 + (z - 1); 
            tmp = bytes;
        }
        // The fragment offset is the 24-bit big-endian value in bytes 1 to 3; bytes 0x00 0x01 0x00
        // give 256.
        fragment_offset = toLong(tmp[1], tmp[2], tmp[3]);
        type_specific = tmp[4] & 0xFF;
        q = tmp[5] & 0xFF;
        // _type is a signed byte, so values of 128 and up read as negative and never enter the
        // next branch.
        _type = (byte) (tmp[4] & 0xFF);
        
        // Types 64 to 127 carry a 4-byte restart header after the main header, which is skipped
        // here.
        if (_type >= 64 && _type <= 127) 
        {
            headerLength = 12;
            Z += 4;
        }
        
        // Tables are read only from the fragment at offset 0 when q is 128 or more; later
        // fragments of the image reuse the fields filled here.
        if (q >= 128 && q <= 255 && fragment_offset == 0) 
        {
            byte[] qtHeader = new byte[4];
            System.arraycopy(data, Z, qtHeader, 0, qtHeader.length);
            int length_ = ByteOperations.toInt(qtHeader[2], qtHeader[3]);
            Z += 4; headerLength += 4;
            if (length_ > 0) 
            {
                // A table length of 128 gives two 64-byte tables, and 192 gives 64 luminance and
                // 128 chroma bytes; any other non-zero length is rejected.
                if (length_ == 128) {
                    _luminance = new byte[64]; _chroma = new byte[64];
                }
                else if (length_ == 192) {
                    _luminance = new byte[64]; _chroma = new byte[128];
                }
                else throw new IOException("Quantization Table Data error");

                System.arraycopy(data, Z, _luminance, 0, _luminance.length);
                Z += _luminance.length;

                System.arraycopy(data, Z, _chroma, 0, _chroma.length);
                Z += _chroma.length; headerLength += length_;
            } 
        }
        
        int width_ = tmp[6] & 0xff; // get width
        int height_ = tmp[7] & 0xff; 
        final int frameDataOffset = Z;
        // Payload length is the packet length minus every header byte counted so far.
        final int frameDataLength = (length - headerLength);
        
        try {
            while (true) {
                // The buffer grows in 50000-byte steps until the payload fits, then the payload is
                // copied at the current offset.
                if (_frameDataBufferOffset + frameDataLength <= _frameDataBuffer.length) {
                    System.arraycopy(data, frameDataOffset,_frameDataBuffer,_frameDataBufferOffset, frameDataLength);
                    break;
                }
                synchronized (_frameDataBuffer) {
                    byte[] newBuffer = new byte[_frameDataBuffer.length+ 50000];
                    System.arraycopy(_frameDataBuffer, 0, newBuffer, 0, _frameDataBuffer.length);
                    _frameDataBuffer = newBuffer;
                }
            }
        } catch(IndexOutOfBoundsException e) {
            throw e;
        }
        _frameDataBufferOffset += frameDataLength;
        List<Frame> frames = new ArrayList<Frame>();
        // The marker packet closes the image: the generated headers and the buffered payload are
        // joined into one exact-size array.
        if (marker == 1)
        {
            byte[] tables = new byte[MAX_HEADER_SIZE];
            int hsz = MjpegRtpDecoder.makeHeaders(tables, 0, type_specific, q, width_, height_, _luminance, _chroma);
            
           
            tmp = new byte[hsz + _frameDataBufferOffset];
            System.arraycopy(tables, 0, tmp, 0, hsz);
            System.arraycopy(_frameDataBuffer, 0, tmp, hsz, _frameDataBufferOffset); 
            
            // Tables are cleared so that the next image has tables only if its own first fragment
            // carries them.
            _luminance = null;
            _chroma = null;
            JpegFrame frame = new JpegFrame(tmp);
            frame.setTimestamp(timestamp);
            frames.add(frame);
            _frameDataBufferOffset = 0;
        }
        return frames;
    }
    
    /**
     * Joins three bytes, big-endian, into an unsigned 24-bit value.
     */
    public final long toLong(final byte b1, final byte b2, final byte b3)
    {
        return (b1 & 0xff) << 16 | (b2 & 0xff) << 8 | (b3 & 0xff);
    }

    /**
     * No parameter frames are produced; callers receive null.
     */
    @Override
    public Frame[] getParameters()
    {
        return null;
    }
}
