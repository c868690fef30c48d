package com.norlenex.nubo.start;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import stubs.camera.CameraMedia;

/** Plays the phone's microphone, which Robolectric leaves silent, and measures sound. */
public final class Microphone {

    private Microphone() {
    }

    /** From now on the microphone hears the camera stand-in's tone, in real time. */
    public static void hearTone() {
        long[] position = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // The microphone gives 16 bytes (8 samples) a millisecond.
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(sizeInBytes / 16));
                System.arraycopy(CameraMedia.tonePcm(position[0], sizeInBytes / 2), 0, audioData, offsetInBytes, sizeInBytes);
                position[0] += sizeInBytes / 2;
                return sizeInBytes;
            }
        });
    }

    /** The loudest sample of 16-bit little-endian PCM. */
    public static int peak(byte[] pcm) {
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return peak;
    }
}
