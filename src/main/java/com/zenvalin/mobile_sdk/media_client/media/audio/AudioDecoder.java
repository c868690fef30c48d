/*
 * Builds a new decoder for a stream's audio format. A null format or an unsupported AudioMode
 * raises a MobileSdkError with code 2; otherwise one of three concrete CustomCodec implementations
 * is returned, which under that interface's contract still needs init() before offer().
 */
package com.zenvalin.mobile_sdk.media_client.media.audio;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.media.CustomCodec;
import com.zenvalin.mobile_sdk.media_client.media.audio.aac.AacDecoderImpl;
import com.zenvalin.mobile_sdk.media_client.media.audio.aac.AacLcAudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711ALawDecoder;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711MuLawDecoder;

/**
 * The abstract {@link AudioDecoder} class which defines what a proper custom audio decoder
 * should implement to provide some singular data abstraction/representation.
 *
 */
public abstract class AudioDecoder implements CustomCodec {

    public static AudioDecoder getDecoder(final AudioFormatInfo audioFormatInfo) throws MobileSdkError {
        if (audioFormatInfo == null) {
            throw MobileSdkErrorFactory.getErrorByCode(2, CameraStreamError.NO_SUPPORTED_AUDIO_FORMAT.getDescription());
        }

        switch (audioFormatInfo.getAudioMode()) {
            case AAC_LC:
                // AAC needs its format details, so the info is cast; an info object that reports
                // AAC_LC but is not an AacLcAudioFormatInfo throws ClassCastException.
                return new AacDecoderImpl((AacLcAudioFormatInfo) audioFormatInfo);
            case G711_PCM_ALAW:
                // The G711 decoders are built without the format info, so its sample rate and
                // channels are not passed on.
                return new G711ALawDecoder();
            case G711_PCM_ULAW:
                return new G711MuLawDecoder();
            default:
                throw MobileSdkErrorFactory.getErrorByCode(2, CameraStreamError.INVALID_AUDIO_FORMAT.getDescription());
        }
    }
}
