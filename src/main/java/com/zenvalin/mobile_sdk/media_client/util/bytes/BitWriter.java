package com.zenvalin.mobile_sdk.media_client.util.bytes;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream that enables bitwise output.
 *
 * <p>Implementation is <em>not</em> thread-safe.</p>
*/
public class BitWriter {

	private OutputStream _out = null;
	private int _nextBit = 7;
	private int _buffer = 0;

    /**
     * Construct a bit writer that 'wraps' an outputstream.
     * @param out An outputstream.
     */
    public BitWriter( OutputStream out ) {
		_out = out;
		reset();
    }

    /**
     * A 1-bit will written, if you invoke this method with any
     * argument not a 1 or a 0 anyway.
     * @param bid The <code>byte</code>-value could be a 1 or a 0.
     * @throws IOException Thrown whenever I/o fails.
     */
    public synchronized void writeBit(
        final int bid
    ) throws IOException {

		if ( _out == null ) {
			throw new IOException( "Already closed" );
        }

        // A full byte is only written when the next bit arrives. The last byte stays buffered
        // until flush() is called.
        if ( _nextBit == -1 ) {
            flush();
        }

		// Bits fill from the most significant position. Only the lowest bit of bid is kept, so 3
		// writes 1 and 2 writes 0.
		_buffer |= ( ( bid & 0x01 ) << _nextBit );
		_nextBit--;
    }

    /**
     * A 1-bit translates to true, false is 0-bit.
     * @param bid true or false
     * @throws IOException When writing fails.
     */
    public synchronized void writeBit(
        final boolean bid
    ) throws IOException {
		writeBit( bid ? 1 : 0 );
    }

    /**
     * Write an arbitrary amount of bits using an integer value and
     * indicating the number of bits you want to write into the file.
     * @param bid The value from which you want parts to be written out.
     * @param nr The number of bits you want to write out.
     * @throws IOException When storing the bits (in a byte) needs to be written out and this writing fails.
     */
    public synchronized void writeBits(
        final int bid,
        int nr
    ) throws IOException {
        // Writes the low nr bits of bid, highest first. For example, bid 5 with nr 3 writes 1,0,1.
        // An nr of 0 or less writes nothing.
        while( nr-- > 0 ) {
            writeBit( ( bid >> nr ) & 0x01 );
        }
    }

    /**
     * Flush any data into bytes and write them to the underlying outputstream.
     * @throws IOException When writing fails.
     */
    public void flush() throws IOException {

        // A value of 7 means no bits are buffered, so nothing is written. A partial byte goes out
        // with its unused low bits as 0, e.g. a single 1 bit becomes 0x80.
        if ( _nextBit != 7 ) {
			_out.write( _buffer );
			reset();
        }
    }

    /**
     * Reset the stream.
     */
    public void reset() {
		// Buffered bits are discarded here, not written.
		_buffer = 0;
		_nextBit = 7;
    }

}

/* EOF */
