package com.zenvalin.mobile_sdk.media_client.util.bytes;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A utility class that has several methods simplifying manipulating arrays of bytes.
 */
public class ByteOperations {

	/**
	 * A decoded value plus the bit offset just past its code, so the caller can continue reading
	 * from there.
	 */
	public static class VariableLengthInt {

		private final int __bitOffset;

		private final int __value;

		public VariableLengthInt(
			final int value_,
			final int bitOffset_) {

			__value = value_;

			__bitOffset = bitOffset_;
		}

		public int getBitOffset() {

			return __bitOffset;
		}

		public int getValue() {

			return __value;
		}
	}

    // --==  METHODS  ==-----------------------------------------------------------------------


    // --==  Basic data retrieval methods  ==--------------------------------------------------

    /**
     * Return the value of one to four bytes
     * @param arr byte array (length one to four)
     *
     * @return The value of the bytes
     */
    public static final int toInt(
            final byte[] arr
    ) throws IOException {
        int bc = arr.length;

        switch ( bc ) {
            case 4: {
	            return toInt4( arr );
            }
            case 3: {
	            return toInt3( arr );
            }
            case 2: {
	            return toInt2( arr );
            }
            case 1: {
	            // A single byte is returned signed, from -128 to 127, so 0xFF gives -1. The two to
	            // four byte paths mask each byte instead.
	            return arr[0];
            }
        }

        throw new IOException( "Unable to decode Integer from array of size " + arr.length );
    }

    /**
     * Return the value of <code>bytes</code> bytes, beginning at the given offset.
     * @param arr byte array
     * @param offset Offset
     * @param bytes The number of bytes (zero to four).
     *
     * @return The value of the bytes
     */
    public static final int toInt(
            final byte[] arr,
            int offset,
            int bytes
    ) throws IOException {
        switch ( bytes ) {
            // A count of 0 returns 0 without touching arr.
            case 0: {
                return 0;
            }
            case 1: {
                // Signed, like the one-byte case of toInt(byte[]).
                return arr[offset];
            }
            case 2: {
                return toInt2( arr, offset );
            }
            case 3: {
                return toInt3( arr, offset );
            }
            case 4: {
                return toInt4( arr, offset );
            }
        }

        throw new IOException( "Not implemented: toInt(Array) for " + bytes + " bytes." );
    }

    /**
     * Return the value of <i>four</i> bytes
     * @param arr byte array (length == four)
     *
     * @return The value of <i>four</i> bytes
     */
	public static final int toInt4(
			final byte[] arr) {
		// Big endian: arr[0] is most significant.
		return ByteOperations.toInt(arr[0], arr[1], arr[2], arr[3]);
	}

    /**
     * Return the value of <i>four</i> bytes
     * @param arr byte array
     *
     * @return The value of <i>four</i> bytes, in little endian order.
     */
	public
	static final
	int toInt4LE(
			final byte[] arr) {
		return toInt4LE( arr, 0 );
	}

    /**
     * Return the value of <i>four</i> bytes
     * @param arr byte array
     *
     * @return The value of <i>four</i> bytes
     * @param offset Offset
     */
	public
	static final
	int toInt4(
			final byte[] arr,
			int offset) {
		return ByteOperations.toInt(
						arr[offset + 0],
						arr[offset + 1],
						arr[offset + 2],
						arr[offset + 3]);
	}

    /**
     * Return the value of <i>four</i> bytes
     * @param arr byte array
     *
     * @return The value of <i>four</i> bytes, in little endian order.
     * @param offset Offset
     */
	public
	static final
	int toInt4LE(
			final byte[] arr,
			int offset) {
		// Little endian: arr[offset] is least significant. For example, 01 00 00 00 gives 1.
		return ByteOperations.toInt(
						arr[offset + 3],
						arr[offset + 2],
						arr[offset + 1],
						arr[offset + 0]);
	}

    /**
     * Return the value of <i>three</i> bytes
     * @param arr byte array (length == three)
     *
     * @return The value of <i>three</i> bytes
     */
	public
	static final
		int toInt3( final byte[] arr ) {
		return toInt3( arr, 0 );
	}

    /**
     * Return the value of <i>three</i> bytes
     * @param arr byte array
     *
     * @return The value of <i>three</i> bytes
     * @param offset Offset
     */
	public
	static final
	int toInt3(
			final byte[] arr,
			int offset) {
		return ByteOperations.toInt(
						arr[offset + 0],
						arr[offset + 1],
						arr[offset + 2]);
	}

    /**
     * Return the value of <i>two</i> bytes
     * @param arr byte array
     *
     * @return The value of <i>two</i> bytes
     */
	public
	static final
		int toInt2( final byte[] arr ) {
		return ByteOperations.toInt( arr[0], arr[1] );
	}

    /**
     * Return the value of <i>two</i> bytes
     * @param arr byte array
     *
     * @return The value of <i>two</i> bytes
     * @param offset Offset
     */
	public
	static final
	int toInt2(
			final byte[] arr,
			int offset) {
		return ByteOperations.toInt(
						arr[offset + 0],
						arr[offset + 1]);
	}

    /**
     * Return the value of <i>two</i> bytes
     * @param b1 byte
     * @param b2 byte
     *
     * @return The value of <i>two</i> bytes
     */
	public static final int toInt( final byte b1, final byte b2 ) {
		// Masking with 0xFF stops sign extension. For example, 0x80,0x01 gives 32769, not a
		// negative number.
		return ( ( ( b1 & 0xFF ) << 8 ) | ( b2 & 0xFF ) );
	}

    /**
     * Return the value of <i>three</i> bytes
     * @param b1 byte
     * @param b2 byte
     * @param b3 byte
     *
     * @return The value of <i>three</i> bytes
     */
    public static final int toInt(
			final byte b1,
			final byte b2,
			final byte b3) {
		return ( ((b1 & 0xFF) << 16 ) | ((b2 & 0xFF) << 8 ) | (b3 & 0xFF));
	}

    /**
     * Return the value of <i>four</i> bytes
     * @param b1 byte
     * @param b2 byte
     * @param b3 byte
     * @param b4 byte
     *
     * @return The value of <i>four</i> bytes
     */
    public static final int toInt(final byte b1, final byte b2, final byte b3, final byte b4) {
        // When b1 is 0x80 or above, its top bit lands in the sign bit and the result is negative.
        return (((b1 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 8) | (b4 & 0xFF));
    }

    /**
     * Check a sub section of a byte array against another byte array.
     * @param source The section.
     * @param sourceOffset The offset in the source array to start matching against the target.
     * @param target The array to match.
     * @return True when the bytes matched.
     */
    public static final boolean checkBytes(final byte[] source, final int sourceOffset, final byte[] target) {
        boolean result = false;

        // A source too short to hold target returns false instead of reading past its end. An
        // empty target always matches.
        if( (source.length - sourceOffset) >= target.length ) {
            boolean done = false;

            for(int i=0; !done && i<target.length; ++i ) {
                if( source[sourceOffset + i] != target[i] ) {
                    done = true;
                    result = false;
                }
            }

            if( !done ) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Merge arrays of bytes into one array (and with that, concatenate the input arrays of
     * bytes).
     * @param toMerge The arrays of bytes to merge.
     * @return A newly created array consisting of all the input arrays
     */
	public
	static
	byte[] mergeArrays(
			List<byte[]> toMerge) {
		byte[][] temp = new byte[toMerge.size()][];

		// A null element causes a NullPointerException in mergeArrays when its length is read.
		temp = toMerge.toArray(temp);

		return mergeArrays(temp);
	}

    /**
     * Merge arrays of bytes into one array (and with that, concatenate the input arrays of
     * bytes).
     * @param toMerge The arrays of bytes to merge.
     * @return A newly created array consisting of all the input arrays
     */
    public static byte[] mergeArrays(byte[]... toMerge) {

        int len = 0;
        int offset = 0;

        // Lengths are summed first so the result is allocated once. An empty input gives an empty
        // array.
        for (byte[] b : toMerge) {
            len += b.length;
        }

        final byte[] result = new byte[len];

        for (byte[] b : toMerge) {
            System.arraycopy(b, 0, result, offset, b.length);
            offset += b.length;
        }

        return result;
    }

    /**
     * Store an integer value in a 4-byte representation in an array.
     * @param value The value to store in an array.
     * @param arr The array of bytes in which the value is converted.
     * @param offset Insert the 4 bytes at a certain position in the array.
     * @return The position in the array after the 4 bytes.
     */
    public static final int setInByteArray4(final int value, final byte[] arr, int offset) {
        // High byte first, the same order toInt4 reads, so the value round-trips.
        arr[offset] = (byte) (value >>> 24);
        arr[offset + 1] = (byte) (value >>> 16);
        arr[offset + 2] = (byte) (value >>> 8);
        arr[offset + 3] = (byte) (value);
        return offset + 4;
    }

    /**
     * Store an integer value in a 3-byte representation in an array.
     * @param value The value to store in an array.
     * @param arr The array of bytes in which the value is converted.
     * @param offset Insert the 3 bytes at a certain position in the array.
     * @return The position in the array after the 3 bytes.
     */
    public static final int setInByteArray3(final int value, final byte[] arr, int offset) {
        arr[offset] = (byte) (value >>> 16);
        arr[offset + 1] = (byte) (value >>> 8);
        arr[offset + 2] = (byte) (value);
        return offset + 3;
    }

    /**
     * Store an integer value in a 2-byte representation in an array.
     * @param value The value to store in an array.
     * @param arr The array of bytes in which the value is converted.
     * @param offset Insert the 2 bytes at a certain position in the array.
     * @return The position in the array after the 2 bytes.
     */
    public static final int setInByteArray2(final int value, final byte[] arr, int offset) {
        arr[offset] = (byte) (value >>> 8);
        arr[offset + 1] = (byte) (value);
        return offset + 2;
    }

    /**
     * Store a long value in a 4-byte representation in an array.
     * @param value The value to store in an array.
     * @param arr The array of bytes in which the value is converted.
     * @param offset Insert the 4 bytes at a certain position in the array.
     * @return The position in the array after the 4 bytes.
     */
    public static final int setInByteArray4(final long value, final byte[] arr, int offset) {
        // Only the low 32 bits of the long are stored.
        arr[offset] = (byte) (value >>> 24);
        arr[offset + 1] = (byte) (value >>> 16);
        arr[offset + 2] = (byte) (value >>> 8);
        arr[offset + 3] = (byte) (value);
        return offset + 4;
    }

    //--==  Interpret BYTE as BIT  ==------------------------------------------

    /**
     * Check whether a specific bit is set in a <code>byte</code>.
     * @param bite The <code>byte</code> and its bits.
     * @param number The bitNumber (0 is the most significant bit).
     * @return Whether the bit is set.
     */
    public static final boolean isBitSet(byte bite, int number) {
        // Number 0 is the top bit. For example, number 7 tests 0x01.
        return ((bite & (1 << (7 - number))) != 0);
    }

    /**
     * Get a <code>double</code> from an array of eight bytes.
     * @param bites Array.
     * @return The data interpreted as a double, or 0 when the array is not eight bytes long.
     */
    public static double toDouble(byte bites[]) {
        // A null or wrong-length array gives 0, which cannot be told apart from a stored 0.0.
        if (bites == null || bites.length != 8) {
            return 0;
        }
        return Double.longBitsToDouble(toLong(bites));
    }

    /**
     * Get a <code>long</code> from an array of eight bytes (big endian).
     * @param bites Array.
     * @return The data interpreted as a long, or 0 when the array is not eight bytes long.
     */
    public static long toLong(byte bites[]) {
        if (bites == null || bites.length != 8) {
            return 0;
        }
        return ((long) (bites[0] & 0xFF) << 56)
                | ((long) (bites[1] & 0xFF) << 48)
                | ((long) (bites[2] & 0xFF) << 40)
                | ((long) (bites[3] & 0xFF) << 32)
                | ((long) (bites[4] & 0xFF) << 24)
                | ((long) (bites[5] & 0xFF) << 16)
                | ((long) (bites[6] & 0xFF) << 8)
                | ((long) (bites[7] & 0xFF));
    }

    /**
     * Get the binary data for a <code>double</code>.
     * @param f Double to transform.
     * @return The binary data.
     */
    public static final byte[] toByteArray(double f) {
        return toByteArray(Double.doubleToLongBits(f));
    }

    /**
     * Get the binary data for a long.
     * @param l The long to transform.
     * @return The binary data.
     */
    public static final byte[] toByteArray(long l) {
        byte[] b = new byte[8];
        b[0] = (byte) (l >>> 56);
        b[1] = (byte) (l >>> 48);
        b[2] = (byte) (l >>> 40);
        b[3] = (byte) (l >>> 32);
        b[4] = (byte) (l >>> 24);
        b[5] = (byte) (l >>> 16);
        b[6] = (byte) (l >>> 8);
        b[7] = (byte) (l >>> 0);
        return b;
    }

    /**
     * To a binary array.
     * @param i The value to convert.
     * @param nrBytes The number of bytes to output.
     * @return The output.
     */
    public static final byte[] toByteArray(int i, int nrBytes) {
        byte[] ret = new byte[nrBytes];

        for ( int index = 0; index < nrBytes; index++) {
            // The shift is (nrBytes - index - 1) * 8, so the output is big endian. For example,
            // 0x1234 with 2 bytes gives 0x12,0x34.
            ret[index] = (byte) (i >>> ((nrBytes - index - 1) << 3));
        }

        return ret;
    }

    /**
     * To a binary array (4 bytes).
     * @param i The value to convert.
     * @return The output.
     */
    public static final byte[] to4ByteArray(int i) {

        byte[] b = new byte[4];

        b[0] = (byte) (i >>> 24);
        b[1] = (byte) (i >>> 16);
        b[2] = (byte) (i >>> 8);
        b[3] = (byte) (i >>> 0);

        return b;
    }

    /**
     * To a binary array (3 bytes).
     * @param i The value to convert.
     * @return The output.
     */
    public static final byte[] toByteArray3(int i) {

        byte[] b = new byte[3];

        b[0] = (byte) (i >>> 16);
        b[1] = (byte) (i >>> 8);
        b[2] = (byte) (i >>> 0);

        return b;
    }

    /**
     * To a binary array (2 bytes).
     * @param i The value to convert.
     * @return The output.
     */
    public static final byte[] to2ByteArray(int i) {

        byte[] b = new byte[2];

        b[0] = (byte) (i >>> 8);
        b[1] = (byte) (i >>> 0);

        return b;
    }

	public
	static final
	int getBit(
			byte[] bytes,
			int byteLocation,
			int bitLocation) {
		int result;

		byte b = bytes[byteLocation];

		// bitLocation 0 is the top bit. Masking with 0x01 after the shift drops any sign-extended
		// bits. For example, 0x40 with bitLocation 1 gives 1.
		b = (byte) (b >> 7 - bitLocation);

		b = (byte) (b & 0x01);

		result = ((int) b);

		return result;
	}

	public
	static final
	int getBit(
			final byte bytes[],
			final int index) {
		// Bits are counted from the top bit of bytes[0]. For example, index 10 is byte 1, bit 2.
		final int byteIndex = index / 8;

		final int bitIndex = index % 8;

		return ByteOperations.getBit(bytes, byteIndex, bitIndex);
	}

	public
	static final
	byte[] getBits(
			final byte[] bytes,
			final int startIndex,
			final int numBits) {

		// The bits are returned right-aligned in ceil(numBits / 8) bytes. For example, 5 bits need
		// 1 byte and 9 bits need 2.
		final double temp = ((double) numBits) / 8.0;

		final int resultSize = (int) Math.ceil(temp);

		final byte[] result = new byte[resultSize];

		final int lastIndex = startIndex + numBits - 1;

		// Result bytes are built backwards from the byte holding the last wanted bit. For example,
		// startIndex 6 and numBits 4 give lastIndex 9, firstByteIndex 1, rightShift 6 and
		// leftShift 2.
		final int firstByteIndex = lastIndex / 8 - resultSize + 1;

		final int rightShift = 7 - (lastIndex % 8);

		final int leftShift = 8 - rightShift;

		final int resultShift = 8 - (numBits % 8);

		for(int i = resultSize - 1; i >= 0 ; -- i) {

			final int index = firstByteIndex + i;

			// The tail of bytes[index] is shifted down to the low end of the result byte.
			result[i] = (byte) (( bytes[index] & 0xFF) >>> rightShift);

			if( (index - 1) >= 0) {

				// The bits taken from the previous byte go on top. When the last bit is
				// byte-aligned, leftShift is 8 and the byte cast leaves none of them.
				result[i] |= (byte) ((bytes[index - 1] & 0xFF) << leftShift);

			}

			// Only a partial leading byte needs its unused high bits cleared.
			if( i == 0 && resultShift != 8) {

				// For numBits 5, resultShift is 3, so the mask is 0x1F.
				result[i] &= (byte) (0xFF >>> resultShift);

			}

		}

		return result;
	}

	public
	static final
	VariableLengthInt fromExpGolombToInt(
			byte[] data,
			final int startIndex) throws IOException{

		VariableLengthInt result;

		int bitCounter = 0;

		int bitOffset = startIndex;

		int word;

		// This counts the zero prefix of an Exp-Golomb code. If no 1 bit appears before the array
		// ends, getBit throws ArrayIndexOutOfBoundsException.
		while(ByteOperations.getBit(data, bitOffset) == 0) {

			++ bitCounter;

			++ bitOffset;

		}

		// The read takes in the 1 bit that ends the prefix, so it covers zeros + 1 bits.
		++ bitCounter;

		// For example, bits 00111 give 2 zeros, then "111" = 7, so the value is 6. A lone "1"
		// gives 0. A read over four bytes wide makes toInt throw IOException.
		final byte[] codeBits = ByteOperations.getBits(data, bitOffset, bitCounter);

		word = (codeBits.length == 1 ? (codeBits[0] & 0xFF) : ByteOperations.toInt(codeBits)) - 1;

		// The offset points just past the last bit of the code.
		result = new VariableLengthInt(word, bitOffset + bitCounter);

		return result;
	}

	public
	static byte[] toByteArray(
			String nalUnitRbspString) {
		final int sourceLength = nalUnitRbspString.length();

		// check that it's an even length, as that's required by hexBinary

		if (sourceLength % 2 != 0) {
			throw new IllegalArgumentException(
					"hexBinary needs to be even-length: "
					+ nalUnitRbspString);
		}

		// get the bytes for the decoded value

		byte[] bytes = new byte[sourceLength / 2];

		// Two hex characters per byte, high digit first. For example, "0A1f" gives 0x0A,0x1F. An
		// empty string gives an empty array.
		for (int i = 0; i < sourceLength; i += 2) {
			int high = hexToBin(nalUnitRbspString.charAt(i));

			int low = hexToBin(nalUnitRbspString.charAt(i + 1));

			if (high == -1 || low == -1) {
				throw new IllegalArgumentException(
						"contains illegal character for hexBinary: "
						+ nalUnitRbspString);
			}

			bytes[i / 2] = (byte) (high * 16 + low);
		}

		return bytes;
	}

	/**
	 * Returns -1 for anything that is not a hex digit, in either case.
	 */
	private static int hexToBin(char ch) {
		if ('0' <= ch && ch <= '9') {
			return ch - '0';
		}
		if ('A' <= ch && ch <= 'F') {
			return ch - 'A' + 10;
		}
		if ('a' <= ch && ch <= 'f') {
			return ch - 'a' + 10;
		}
		return -1;
	}

    public static final String toIpString(byte[] ip) {

        boolean firstByte = true;

        StringBuilder sb = new StringBuilder();

        for (byte b : ip) {
            if (firstByte) {
                firstByte = false;
            } else {
                sb.append(".");
            }
            // The mask makes bytes above 127 print as 128 to 255 instead of negatives. Any array
            // length is joined with dots, and an empty array gives "".
            sb.append(b & 0xFF);
        }

        return sb.toString();
    }

    /**
     * Get the string with the hex values for all the bytes in the array.
     * @param arr The input data array of bytes.
     * @return The array of bytes in string/hex format.
     */
    public static final String toByteString(final byte[] arr) {
        return toByteString(arr, 0, arr.length);
    }

    /**
     * Get the string with the hex values for all the bytes in the array.
     * @param arr The input data array of bytes.
     * @param offset The offset in the array to start.
     * @param length The number of bytes to out put.
     * @return The array of bytes in string/hex format.
     */
    public static final String toByteString(
        final byte[] arr,
        final int offset,
        final int length
    ) {
        StringBuilder buf = new StringBuilder();

        int index = offset;
        int throughArraySize = offset + length;

        while ( index < throughArraySize ) {

            // Negative bytes are sign-extended here, so (byte)0xAB becomes "ffffffab". Only the
            // last two digits are kept.
            String b = Integer.toHexString(arr[index]);

            int lb = b.length();

            if (lb == 1) {
                buf.append("0").append(b);
            } else if (lb == 2) {
                buf.append(b);
            } else {
                buf.append(b.substring(lb - 2));
            }

            index += 1;

            // Spaces go only between bytes, so there is no trailing space. A length of 0 gives "".
            if ( index < throughArraySize ) {
                buf.append(" ");
            }
        }

        return buf.toString().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Get the Java editor friendly text describing a byte array.
     * @param arr The input data array of bytes.
     * @param offset The offset in the array to start.
     * @param length The number of bytes to out put.
     * @return The Java editor friendly text describing a byte array
     */
    public static final String toJavaByteString(
        final byte[] arr,
        final int offset,
        final int length
    ) {
        StringBuilder buf = new StringBuilder();

        boolean firstEntry = true;
        int index = offset;
        int throughArraySize = offset + length;

        while ( index < throughArraySize ) {

            if ( firstEntry ) {
                firstEntry = false;
            } else {
                buf.append(", ");
            }

            buf.append("(byte)0x"); // Java notation for bytes.

            // Same sign extension as in toByteString. The else branch keeps the last two digits.
            String b = Integer.toHexString(arr[index]);

            b = b.toUpperCase( Locale.ENGLISH );

            int lb = b.length();

            if (lb == 1) {
                buf.append("0").append(b);
            } else if (lb == 2) {
                buf.append(b);
            } else {
                buf.append(b.substring(lb - 2));
            }

            index += 1;
        }

        return buf.toString();
    }

}

/* EOF */
