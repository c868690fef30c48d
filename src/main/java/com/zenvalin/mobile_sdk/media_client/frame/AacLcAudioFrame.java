/*
 * Represents one AAC-LC audio frame and builds the two-byte Audio Specific Config a decoder needs
 * for it. getMediaPayloadConfig passes the frame's sample rate and a sample count derived from its
 * duration to makeExtradata. makeExtradata packs object type, sampling frequency index, channel
 * count and a frame-length flag into sixteen bits. The sample-rate table is filled once in a
 * static block and shared by all frames.
 */
package com.zenvalin.mobile_sdk.media_client.frame;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AacLcAudioFrame extends AudioFrame {
    private final static String LOG_TAG = "AacLcAudioFrame";
    private final static String CONTENT_TYPE = "";
    private static Map<Integer, Integer> _sampleRateIndexTable; // Audio Specific Config samplerate mapping

    static {
        // Maps a sample rate in Hz to the 4-bit sampling frequency index written into the config;
        // rates not listed have no index.
        _sampleRateIndexTable = new HashMap<Integer, Integer>() {
            {
                put(96000, 0);
                put(88200, 1);
                put(64000, 2);
                put(48000, 3);
                put(44100, 4);
                put(32000, 5);
                put(24000, 6);
                put(22050, 7);
                put(16000, 8);
                put(12000, 9);
                put(11025, 10);
                put(8000, 11);
                put(7350, 12);
            }
        };
    }

    public static byte[] makeExtradata(AudioMode audioMode, int sampleRate, int numberOfSamples) {
        int audioObjectType = 2; // TODO dynamic
        int channelConfiguration = 1; // TODO dynamic
        int frameLengthFlag = 0;
        int dependsOnCoreCoder = 0;
        int extensionFlag = 0;

        if (audioMode != AudioMode.AAC_LC) {
            Log.w(LOG_TAG, "audiomode is not implemented: " + audioMode);
        }

        if (_sampleRateIndexTable.get(sampleRate) == null) {
            Log.e(LOG_TAG, "AAC does not support sample rate: " + sampleRate);
        }

        // For 16000 Hz the index is 8, so with 1024 samples asc becomes 2<<11 | 8<<7 | 1<<3 =
        // 0x1408 and the method returns {0x14, 0x08}.
        int samplingFrequency = _sampleRateIndexTable.get(sampleRate);

        // Construct Audio Specific Config (DecoderSpecificInfo, see AAC spec)
        int asc = audioObjectType << 11;

        asc |= samplingFrequency << 7;
        asc |= channelConfiguration << 3;

        // Bit 2 is the frame length flag: 1024 leaves it clear, 960 sets it (0x1408 becomes
        // 0x140C), and any other count is logged and treated like 1024.
        if (numberOfSamples == 1024) {
            /* 0 */
        } else if (numberOfSamples == 960) {
            asc |= 1 << 2;
        } else {
            /* 0 */
            Log.d(LOG_TAG, "invalid number of samples");
        }

        asc |= dependsOnCoreCoder << 1;
        asc |= extensionFlag << 0;

        return new byte[]{(byte) (asc >>> 8), (byte) (asc)};
    }

    public AacLcAudioFrame(byte[] data, int duration, long timestamp, int sampleRate, int bitRate) {
        super(data, duration, timestamp, sampleRate, bitRate);
    }

    @Override
    public AudioMode getAudioMode() {
        return AudioMode.AAC_LC;
    }

    @Override
    public byte[] getMediaPayloadConfig() {
        return makeExtradata(getAudioMode(), this._sampleRate, getNumberOfSamples());
    }

    @Override
    public int getNumberOfSamples() {
        // Duration is in milliseconds, so 64 ms at 16000 Hz gives 0.064 * 16000 = 1024; the cast
        // truncates any fraction, and a count other than 1024 or 960 falls back to 1024 after a
        // warning.
        int samples = (int) ((this._duration / 1000.0f) * this._sampleRate);
        if (samples != 1024 && samples != 960) {
            Log.w(LOG_TAG, "number of samples is invalid for AAC");
            return 1024;
        } else {
            return samples;
        }
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }
}
