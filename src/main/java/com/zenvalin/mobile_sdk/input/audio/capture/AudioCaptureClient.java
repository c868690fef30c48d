/*
 * Records 16-bit mono PCM at 8000 Hz on a dedicated thread and hands each read buffer to a frame
 * consumer. start spawns a thread running runAudioCapture, which refuses a second concurrent run,
 * opens and starts an AudioRecord, then loops reading until stop sets _stopThread. State changes
 * go through setState, which notifies the listener only when the value changes, so one run reports
 * 0, then 2 on failure, then 1 once the recorder is released.
 */
package com.zenvalin.mobile_sdk.input.audio.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Process;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.input.audio.state.StateListener;

import io.reactivex.functions.Consumer;

import java.nio.ByteBuffer;

public class AudioCaptureClient implements CaptureClient
{
    private static final String TAG = "AudioCaptureImpl";

    private static final int SAMPLE_RATE = 8000;
    private static final double READ_BUFFER_SIZE_SECONDS = .2;

    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int VOLUME_GAIN = 1;
    private static final long JOIN_TIMEOUT = 50;

    private static final String THREAD_AUDIO_CAPTURE_NAME = "AUDIO-CAPTURE";
    private static final int THREAD_HIGH_PRIORITY = Process.THREAD_PRIORITY_URGENT_AUDIO;

    /**
     * Bytes per 0.2 s read: with one channel this is 8000 * 2 * 1 * 0.2 = 3200 bytes.
     */
    private int _readBufferSizeBytes = (int) Math.round(SAMPLE_RATE
            * (Short.SIZE/8) * (AudioFormat.CHANNEL_IN_DEFAULT == AudioFormat.CHANNEL_CONFIGURATION_STEREO ? 2 : 1)
            * READ_BUFFER_SIZE_SECONDS);

    private final Object _lock = new Object();
    /**
     * Smallest buffer AudioRecord accepts for this format; startRecorder asks for ten times this.
     */
    private int _minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

    private Thread _recordThread;
    private volatile boolean _threadIsRunning = false;
    private volatile boolean _stopThread = false;

    // 0 = running, 1 = idle, 2 = error
    private int _state = 1;

    private StateListener _stateListener;
    private Consumer<byte[]> _frameConsumer;

    public AudioCaptureClient(Consumer<byte[]> frameConsumer, StateListener stateListener)
    {
        _stateListener = stateListener;
        _frameConsumer = frameConsumer;
    }

    private void captureAudioFrames(@NonNull final AudioRecord audioRecord) throws Exception
    {
        final byte[] readBuffer = new byte[_readBufferSizeBytes];
        int bytesRead;
        byte volume;
        byte maxVolume = 0;

        while (!_stopThread)
        {
            // read blocks until data arrives, so _stopThread is rechecked only between reads,
            // about every 0.2 s with a 3200-byte buffer.
            bytesRead = audioRecord.read(readBuffer, 0, _readBufferSizeBytes);

            // A fresh array per frame, because it is handed to the consumer while readBuffer is
            // reused on the next read.
            final byte[] data = new byte[bytesRead];
            final ByteBuffer audioFrame = ByteBuffer.wrap(data);

            try
            {
                System.arraycopy(readBuffer, 0, data, 0, bytesRead);

                final int clip = audioFrame.capacity();

                // Each byte is scaled by VOLUME_GAIN and written back in place: get(i) reads by
                // index while the relative put advances from 0 in step with i. With gain 1 the
                // bytes pass through unchanged.
                for (int i = 0; i < clip; i++)
                {
                    volume = (byte)(audioFrame.get(i) * VOLUME_GAIN);

                    if (volume > maxVolume)
                        maxVolume = volume;

                    audioFrame.put(volume);
                }

                audioFrame.rewind();
                _frameConsumer.accept(audioFrame.array());
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                Log.e(TAG, "Capture audio frames", e);
            }
        }
    }

    private void captureFromRecorder(@NonNull final AudioRecord audioRecord)
    {
        try
        {
            setState(0);
            captureAudioFrames(audioRecord);
        }
        catch (Exception e)
        {
            Log.e(TAG, "captureFromRecorder()::Failed", e);

            setState(2);
        }
        finally
        {
            // The recorder is released even on failure, and idle follows any error state, so
            // listeners see 2 then 1.
            audioRecord.release();

            setState(1);
        }
    }

    private void runAudioCapture()
    {
        synchronized (_lock)
        {
            // Under _lock, a thread started while another run is active returns here without
            // touching the recorder; _stopThread is reset so an earlier stop does not end the new
            // run.
            if (_threadIsRunning)
                return;

            _threadIsRunning = true;
            _stopThread = false;
        }

        Process.setThreadPriority(THREAD_HIGH_PRIORITY);

        try
        {
            captureFromRecorder(startRecorder());
        }
        catch (IllegalStateException exc)
        {
            Log.e(TAG, "runAudioCapture()::Failed", exc);

            setState(2);
        }
        finally
        {
            _threadIsRunning = false;
        }
    }

    private void setState(final int state)
    {
        if (_state != state)
        {
            _state = state;
            _stateListener.onStateChange(state);
        }
    }

    private AudioRecord startRecorder() throws IllegalStateException
    {
        // Voice-communication source with an internal buffer ten times the minimum; startRecording
        // throws IllegalStateException if the record did not initialise, and runAudioCapture
        // reports that as state 2.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, _minBufSize * 10);

        Log.i(TAG, "startRecorder()::AEC available = " + AcousticEchoCanceler.isAvailable());

        // The echo canceler and noise suppressor are created only to log whether they are enabled
        // for this session, then released at once.
        final AcousticEchoCanceler aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
        Log.i(TAG, "startRecorder()::AEC enabled = " + (aec != null ? aec.getEnabled() : "null"));
        if (aec != null)
            aec.release();

        Log.i(TAG, "startRecorder()::NS available = " + NoiseSuppressor.isAvailable());

        final NoiseSuppressor ns = NoiseSuppressor.create(audioRecord.getAudioSessionId());
        Log.i(TAG, "startRecorder()::NS enabled = " + (ns != null ? ns.getEnabled() : "null"));
        if (ns != null)
            ns.release();

        audioRecord.startRecording();

        return audioRecord;
    }

    @Override
    public int getState()
    {
        return _state;
    }

    @Override
    public synchronized void start()
    {
        _recordThread = new Thread(this::runAudioCapture, THREAD_AUDIO_CAPTURE_NAME);
        _recordThread.setPriority(Thread.MAX_PRIORITY);
        _recordThread.start();
    }

    @Override
    public synchronized void stop()
    {
        // Joins in 50 ms slices until the capture thread clears _threadIsRunning and has ended.
        // Returns at once if capture never started. An interrupt is logged and waiting continues.
        while (_threadIsRunning || (_recordThread != null && _recordThread.isAlive()))
        {
            _stopThread = true;

            try
            {
                _recordThread.join(JOIN_TIMEOUT);
            }
            catch (InterruptedException e)
            {
                Log.e(TAG, "stop", e);
            }
        }
    }
}
