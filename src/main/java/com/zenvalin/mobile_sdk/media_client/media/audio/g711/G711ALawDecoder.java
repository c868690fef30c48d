package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

import com.zenvalin.mobile_sdk.input.audio.codec.G711ALawCodec;

/**
 * Decodes G.711 A-law frames to 16-bit PCM.
 */
public class G711ALawDecoder extends G711Decoder {

    public G711ALawDecoder() {
        super(new G711ALawCodec());
    }
}
