package com.zenvalin.mobile_sdk.media_client.util.bytes;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that allows bitwise reading.
 * <p>Implementation is <em>not</em> thread-safe.</p>
*/
public class BitReader {

    private InputStream _in = null;

    private int _nextBit = -1;
    private int _buffer = 0;
    private int _count = 0;

    /**
     * Construct a bit reader that 'wraps' an inputstream.
     * @param in An inputstream.
     * @throws IOException When <code>in</code> doesn't support marking.
     */
    public BitReader( InputStream in ) throws IOException {
        _in = in;
        // reset() rewinds to this mark. InputStream only promises that rewind while at most 1024
        // bytes have been read since the mark.
        _in.mark( 1024 );
        reset();
    }

    /**
     * Construct a bit reader that 'wraps' a byte buffer.
     * @param buf The bytes to read from.
     * @throws IOException Shouldn't happen.
     */
    public BitReader( byte[] buf ) throws IOException {
        this( new ByteArrayInputStream( buf ) );
    }

    /**
     * Close the underlying inputstream.
     * @throws IOException When closing the underlying inputstream fails.
     */
    public void close() throws IOException {
        _in.close();
        _in = null;
    }

    /**
     * @return The number of bits read.
     */
    public int getCount() {
        return _count;
    }

    /**
     * Read one bit.
     * @return the bit read.
     */
    public synchronized int readBit() throws IOException {

        if ( _in == null ) {
			throw new IOException( "Already closed" );
        }

        // -1 means every bit of the buffered byte is used up, so a new byte is fetched. Bits come
        // out most significant first, position 7 down to 0.
        if ( _nextBit == -1 ) {
            int daByte = _in.read();

            if ( daByte == -1 ) {
                throw new EOFException();
            }

            _buffer = daByte;
            _nextBit = 7;
        }

        int bid = _buffer & (1 << _nextBit);
		_nextBit--;
        ++_count;

		return ( bid != 0 ? 1 : 0 );
    }

    /**
     * Read multiple bits at a time.
     * @param nr The number of bits to read.
     * @return The integer value of the <code>nr</code> bits.
     * @throws IOException Thrown on I/o error.
     */
    public int readBits( int nr ) throws IOException {
        int buf = 0;

        for( int i=0; i<nr; ++i ) {
            // The first bit read ends up most significant. For example, bits 1,0,1 give 5. An nr
            // of 0 reads nothing and returns 0.
            buf = ( buf * 2 + readBit() );
        }

        return buf;
    }

    /**
     * Reset the reader.
     * @throws IOException IOException
     */
    public void reset() throws IOException {
        // Any partly read byte is dropped, so the next read starts on the byte boundary at the
        // mark.
        _count = 0;
        _buffer = 0;
        _nextBit = -1;
        _in.reset();
    }

}

/* EOF */
