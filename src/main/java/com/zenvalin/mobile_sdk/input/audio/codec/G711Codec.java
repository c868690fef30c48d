/*
 * Encodes into a caller buffer, returning a count; decode returns a new array.
 */
package com.zenvalin.mobile_sdk.input.audio.codec;

public interface G711Codec
{
    int encode(byte[] input, int position, int numBytes, byte outputBuffer[]);

    byte[] decode(byte[] ulaw);
}
