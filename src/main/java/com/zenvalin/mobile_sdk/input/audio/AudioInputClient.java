/*
 * Public entry point for audio input: the static factory returns the shown implementation, wired
 * with a server URL, token provider, state listener and codec, and callers then drive it through
 * start, stop and isRunning.
 */
package com.zenvalin.mobile_sdk.input.audio;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.input.audio.codec.G711Codec;
import com.zenvalin.mobile_sdk.input.audio.state.StateListener;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;

public abstract class AudioInputClient
{
    public static AudioInputClient create(@NonNull final String url,
                                          @NonNull final AccessTokenProvider accessTokenProvider,
                                          @NonNull final StateListener audioInputListener,
                                          @NonNull final G711Codec audioPushCodec)
    {
        return new AudioInputClientImpl(url, accessTokenProvider, audioInputListener, audioPushCodec);
    }

    public abstract boolean isRunning();

    public abstract void start();

    public abstract void stop();
}
