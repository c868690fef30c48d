package com.zenvalin.mobile_sdk.media_client.network;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Wraps the source in a DataInputStream and counts the bytes consumed through its own read and
 * skip methods, so callers can meter traffic with getBytesMonitoredAndReset.
 */
public class CombinedDataInputStream implements LineReader {
    private byte[] _bytesNextLineBuffer = new byte[1024 * 10];
    private DataInputStream _in;

    private long _bytes;

    public CombinedDataInputStream(InputStream in) {
        // An existing BufferedInputStream is reused; any other stream gets one, so mark/reset
        // (needed by readNextLineInBytes) is supported.
        if (in instanceof BufferedInputStream) {
            _in = new DataInputStream(in);
        }
        else {
            _in = new DataInputStream(new BufferedInputStream(in));
        }

        _bytes = 0;
    }

    public int available() throws IOException {
        return _in.available();
    }

    public void close() throws IOException {
        _in.close();
    }

    /**
     * Returns the bytes counted since the previous call and starts the count again at zero.
     */
    public long getBytesMonitoredAndReset() {
        long bytes = _bytes;
        _bytes = 0;
        return bytes;
    }

    public DataInputStream getInputStream() {
        return _in;
    }

    public void mark(int readlimit) {
        _in.mark(readlimit);
    }

    /**
     * End of stream throws EOFException, so this never returns a negative value.
     */
    public int read() throws IOException {
        int data = _in.read();

        if (data < 0) {
            throw new EOFException();
        }

        _bytes += 1;

        return data;
    }

    public byte[] readFully(int packetLength) throws IOException {
        byte [] data = new byte[packetLength];
        readFully(data);

        return data;
    }

    public int readInt() throws IOException {
        _bytes += 4;
        return _in.readInt();
    }

    @Override
    public String readNextLine() throws IOException {
        return readNextLine(false);
    }

    /**
     * Reads at most 128 bytes per pass under mark(128); on finding '\n' it resets and re-reads
     * only through the newline, so bytes after it stay in the stream. The result runs from the
     * buffer start through the newline, inclusive.
     */
    public byte[] readNextLineInBytes() throws IOException {
        int read;
        int searchOffset = 0;
        int bytesRead = 0;

        while (true) {
            mark(128);

            // Grows the buffer by 1024 once fewer than 1024 bytes remain, so a 128-byte read
            // always fits; e.g. offset 9216 in 10240 grows it to 11264.
            if ((searchOffset + bytesRead) >= (_bytesNextLineBuffer.length - 1024)) {
                _bytesNextLineBuffer
                        = Arrays.copyOf(_bytesNextLineBuffer, _bytesNextLineBuffer.length + 1024);
            }

            read = read(_bytesNextLineBuffer, searchOffset + bytesRead, 128);

            for (int i = searchOffset; i < (searchOffset + bytesRead + read); i++) {
                if ('\n' == (char) _bytesNextLineBuffer[i]) {
                    // Rewind and consume only the bytes up to and including the newline
                    reset();
                    read(_bytesNextLineBuffer, searchOffset + bytesRead, i - searchOffset + 1);
                    int bufferLength = searchOffset + i - searchOffset + 1;
                    byte[] lineBytes = new byte[bufferLength];
                    System.arraycopy(_bytesNextLineBuffer, 0, lineBytes, 0, lineBytes.length);
                    return lineBytes;
                }
            }
            searchOffset += bytesRead + read;
            bytesRead = 0;
        }
    }

    public short readShort() throws IOException {
        _bytes += 2;
        return _in.readShort();
    }

    /**
     * Big-endian unsigned 32-bit value; the long mask keeps bytes FF FF FF FF as 4294967295 rather
     * than -1.
     */
    public long readTimestamp() throws IOException {
        byte[] rawData = new byte[4];

        readFully(rawData);

        int lowPart = rawData[0] & 0xff;
        lowPart = (lowPart << 8) | (rawData[1] & 0xff);
        lowPart = (lowPart << 8) | (rawData[2] & 0xff);
        lowPart = (lowPart << 8) | (rawData[3] & 0xff);

        long timestamp = (long) lowPart & 0xffffffffL;

        return timestamp;
    }

    public void reset() throws IOException {
        _in.reset();
    }

    public long skip(long n) throws IOException {
        long read = _in.skip(n);

        if (read >= 0) {
            _bytes += read;
        }

        return read;
    }
    /**
     * Discards input through the next '\n' and throws once 2048 characters have been seen without
     * one.
     */
    public void skipBytes() throws IOException {
        int i = 0;
        int n = 0;
        char chars[] = new char[1024 * 2];
        while ((i = read()) != '\n') {
            if (i < 0) {
                throw new EOFException("End of file on stream while reading string");
            }
            chars[n++] = (char) i;
            if (n == 1024 * 2) {
                throw new IOException("the line is too long");
            }
        }
    }
    /**
     * Loops until n bytes are gone; when skip makes no progress, one byte is read to force
     * progress or raise EOF, and incomplete passes pause 50 ms.
     */
    public void skipReally(int n) throws IOException {
        while (n > 0) {
            long skipped = skip(n);
            n = (int) (n - skipped);

            if ((skipped == 0) && (n > 0)) {
                int ch = read();

                if (ch == -1) {
                    throw new EOFException();
                }

                n--;
            }

            if (n > 0) {
                try {
                    Thread.sleep(50);
                }
                catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Returns the line without '\n', and every '\r' is dropped from the text.
     */
    public String readNextLine(boolean debugString) throws IOException {
        int i = 0;
        int n = 0;
        StringBuffer buffer = new StringBuffer();
        while ((i = read()) != '\n') {
            if ('\r' != (char)i) {
                buffer.append((char)i);
            }
            if (n++ == 1024 * 2) {
                break;
            }
        }

        if (i < 0) {
            throw new EOFException("End of file on stream while reading string");
        }

        if (n == 1024 * 2) {
            throw new IOException("the line is too long, read so far: " + buffer.toString());
        }

        return buffer.toString();
    }

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Loops because a single read may return fewer bytes than asked; a negative count ends with
     * EOFException.
     */
    public void readFully(byte[] b, int off, int len) throws IOException {
        int n = 0;

        while (n < len) {
            int count = read(b, off + n, len - n);

            if (count < 0) {
                throw new EOFException("end of file reached in readFully");
            }

            n += count;
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int read = _in.read(b, off, len);

        // Only non-negative counts are added, so -1 at end of stream never lowers the total.
        if (read >= 0) {
            _bytes += read;
        }

        return read;
    }
}
