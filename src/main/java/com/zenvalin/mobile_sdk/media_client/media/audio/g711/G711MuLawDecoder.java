package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

import com.zenvalin.mobile_sdk.input.audio.codec.G711ULawCodec;

/**
 * Decodes G.711 mu-law frames to 16-bit PCM.
 */
public class G711MuLawDecoder extends G711Decoder {

    public G711MuLawDecoder() {
        super(new G711ULawCodec());
    }
}
