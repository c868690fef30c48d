/*
 * Contract for pulling the next text line from a source.
 */
package com.zenvalin.mobile_sdk.media_client.network;

import java.io.IOException;

public interface LineReader {
    String readNextLine() throws IOException;
}
