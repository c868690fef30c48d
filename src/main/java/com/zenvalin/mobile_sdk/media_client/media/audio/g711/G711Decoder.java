package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

import com.zenvalin.mobile_sdk.input.audio.codec.G711Codec;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioDecoder;

/**
 * Decodes G.711 frames to 16-bit PCM for the AudioTrack with the talk-back's G.711 codec. Each
 * byte is one sample, so there is nothing to hold back or flush.
 */
public abstract class G711Decoder extends AudioDecoder {

    private final G711Codec _codec;
    private volatile State _state = State.Off;

    G711Decoder(final G711Codec codec) {
        _codec = codec;
    }

    /**
     * Off becomes Ready; a decoder that is already Ready stays so.
     */
    @Override
    public void init() {
        _state = State.Ready;
    }

    @Override
    public byte[] offer(final byte[] bytes) throws IllegalStateException {
        if (_state != State.Ready || bytes == null) {
            throw new IllegalStateException("G.711 decoder is " + _state);
        }
        return _codec.decode(bytes);
    }

    @Override
    public void flush() {
    }

    @Override
    public void release() {
        _state = State.Off;
    }

    @Override
    public State getState() {
        return _state;
    }
}
