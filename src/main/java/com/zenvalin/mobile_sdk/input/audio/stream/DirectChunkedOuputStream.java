package com.zenvalin.mobile_sdk.input.audio.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * The implementation of the java.io.OutputStream that handles chunks.
 * Without any internal buffers.
 */
public class DirectChunkedOuputStream extends OutputStream {

    /**
     * Separator on chunk blocks border - Carriage Return / Line Feed.
     */
    private static final byte[] CRLF = {(byte) '\r', (byte) '\n'};

    /**
     * The trailing chunk bytes.
     */
    private static final byte[] ENDCHUNK = CRLF;

    /**
     * The connection output stream.
     */
    private final OutputStream out;

    /**
     * Creates a new chunked output stream.
     *
     * @param os the connection output stream
     * @throws IOException
     */
    public DirectChunkedOuputStream(final OutputStream os) throws IOException {
        out = os;
    }

    /**
     * US-ASCII is enough here because chunk-size lines hold only hex digits and CRLF.
     */
    public static byte[] getAsciiBytes(final String data) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter may not be null");
        }

        return data.getBytes(Charset.forName("US-ASCII"));
    }

    /**
     * Single byte writes are not supported; always throws.
     */
    @Override
    public void write(int b) throws IOException {
        // Each write becomes one chunk, so single bytes would each be framed separately.
        throw new IOException("Single byte writes are not supported for this class");
    }

    /**
     * Write data directly to the underlying stream
     */
    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes data directly to the underlying stream as a single chunk.
     * Supposed to receive an array which contains only chunk data.
     *
     * @param  b
     *         The buffer with the data
     * @param  off
     *         The offset of the data into the buffer
     * @param  len
     *         The length of the data
     *
     * @throws IOException
     *         If an I/O problem occurs
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // HTTP/1.1 chunk framing: hex length, CRLF, data, CRLF. For example, len 320 writes
        // "140\r\n", the 320 bytes, then "\r\n". A len of 0 writes "0\r\n\r\n", the last-chunk
        // marker, which ends the body.
        byte[] chunkSizeBytes = getAsciiBytes(Integer.toHexString(len) + "\r\n");
        out.write(chunkSizeBytes, 0, chunkSizeBytes.length);
        out.write(b, off, len);
        out.write(ENDCHUNK, 0, ENDCHUNK.length);
    }
}
