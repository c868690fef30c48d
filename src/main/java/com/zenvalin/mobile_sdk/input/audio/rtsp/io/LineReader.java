/*
 * Source of text lines, one per readNextLine call; reading may throw IOException.
 */
package com.zenvalin.mobile_sdk.input.audio.rtsp.io;

import java.io.IOException;

public interface LineReader
{
    public String readNextLine() throws IOException;
}
