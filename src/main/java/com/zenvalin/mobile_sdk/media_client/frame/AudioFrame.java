/*
 * Base for audio frames: adds sample rate and bit rate to the common frame fields, and leaves the
 * codec mode and the per-frame sample count to subclasses.
 */
package com.zenvalin.mobile_sdk.media_client.frame;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

public abstract class AudioFrame extends Frame {
    private static final String LOG_TAG = "AudioFrame";
    public int _sampleRate;
    public int _bitRate;

    public static int calcFixedBitrateDuration(int dataLength, int bitRate) {
        // Result is in milliseconds: 160 bytes at 64000 bit/s gives 8*160*1000/64000 = 20; integer
        // division truncates, and a zero bitRate throws ArithmeticException.
        return 8 * dataLength * 1000 / bitRate;
    }

    public abstract AudioMode getAudioMode();

    public int getBitRate() {
        return this._bitRate;
    }

    public byte[] getMediaPayloadConfig() {
        return null;
    }

    public abstract int getNumberOfSamples();

    public int getSampleRate() {
        return this._sampleRate;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    public AudioFrame(byte[] bytes, int duration, long timestamp, int sampleRate, int bitRate) {
        // getAudioMode is called here before any subclass constructor body runs, so overrides must
        // not rely on subclass fields.
        Log.d(LOG_TAG, "new audioFrame: " + getAudioMode() + " size: " + bytes.length + " timestamp: " + timestamp + "" + duration + " sampleRate: " + sampleRate + " bitRate: " + bitRate);
        this._data = bytes;
        this._duration = duration;
        this._timestamp = timestamp;
        this._bitRate = bitRate;
        this._sampleRate = sampleRate;
    }

    @Override
    public String toString() {
        return getAudioMode().name();
    }
}
