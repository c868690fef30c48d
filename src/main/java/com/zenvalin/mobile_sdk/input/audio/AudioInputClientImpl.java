/*
 * Sends microphone audio to a server by joining a capture client and a push stream. Capture frames
 * arrive in sendAudioFrame, are encoded with the codec into a shared buffer, copied out and pushed
 * only while the stream reports state 0. Both parts report through the same onStateUpdate
 * callback, so _currentState holds whichever reported last, and an error from either stops both.
 * start brings the stream up before capture, and stop takes the stream down before capture.
 */
package com.zenvalin.mobile_sdk.input.audio;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.input.audio.capture.AudioCaptureClient;
import com.zenvalin.mobile_sdk.input.audio.codec.G711Codec;
import com.zenvalin.mobile_sdk.input.audio.state.StateListener;
import com.zenvalin.mobile_sdk.input.audio.stream.AudioPushMediaStream;
import com.zenvalin.mobile_sdk.input.audio.stream.PushMediaStream;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioInputClientImpl extends AudioInputClient
{
    private static final String TAG = "AudioInputClientImpl";

    private static final int AUDIO_BUFFER_SIZE = 16000;

    private volatile Client _audioCapture;
    private PushMediaStream _pushMediaStream;

    private final G711Codec _audioEncoder;
    private final byte[] _audioEncoderOutputBuffer;

    private final String _url;
    private final AccessTokenProvider _accessTokenProvider;
    private final StateListener _listener;

    // 0 = running, 1 = idle, 2 = error
    private int _currentState;

    public AudioInputClientImpl(@NonNull final String url,
                                @NonNull final AccessTokenProvider accessTokenProvider,
                                @NonNull final StateListener audioInputListener,
                                @NonNull G711Codec audioPushCodec)
    {
        _url = url;
        _accessTokenProvider = accessTokenProvider;
        _listener = audioInputListener;
        _audioEncoder = audioPushCodec;

        _audioEncoderOutputBuffer = new byte[AUDIO_BUFFER_SIZE];

        _currentState = 1;
    }

    @NonNull
    private StateListener getStateListener()
    {
        return this::onStateUpdate;
    }

    private void onStateUpdate(final int state)
    {
        // Error state
        if (state == 2)
            stop();

        // stop() runs before the error state is stored and forwarded, so the listener sees 2 only
        // after the stream was stopped and capture shutdown was handed to its executor.
        _currentState = state;
        _listener.onStateChange(state);
    }

    private void sendAudioFrame(final byte[] data)
    {
        // A negative count signals failure; otherwise it is the number of encoded bytes now in
        // _audioEncoderOutputBuffer.
        final int encoded = _audioEncoder.encode(data, 0, data.length, _audioEncoderOutputBuffer);

        if (encoded < 0)
        {
            Log.w(TAG, "sendAudioFrame()::Failed to decode audio frame");

            return;
        }

        final PushMediaStream stream = _pushMediaStream;

        // Only push while the stream is streaming
        if (stream != null && stream.getState() == 0)
        {
            // The encoded bytes are copied out because the output buffer is overwritten by the
            // next frame.
            final byte[] payload = new byte[encoded];

            System.arraycopy(_audioEncoderOutputBuffer, 0, payload, 0, encoded);
            stream.putAudio(payload);
        }
    }

    private void startAudioCapture()
    {
        _audioCapture = new AudioCaptureClient(this::sendAudioFrame, getStateListener());

        _audioCapture.start();
    }

    private void startPushMediaStream()
    {
        _pushMediaStream = new AudioPushMediaStream(_url, _accessTokenProvider,  getStateListener());

        _pushMediaStream.start();
    }

    private void stopAudioCapture()
    {
        final Client capture = _audioCapture;
        _audioCapture = null;

        // This can run on the capture thread when an error callback arrives, and capture.stop()
        // joins that thread until it ends, so handing it to a separate single-thread executor
        // keeps the capture thread from waiting on itself; shutdown lets the queued task finish
        // and then ends the executor.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() ->
        {
            if (capture != null)
            {
                capture.stop();
            }
        });
        executor.shutdown();
    }

    private void stopPushMediaStream()
    {
        final PushMediaStream stream = _pushMediaStream;

        if (stream != null)
        {
            stream.stop();
            _pushMediaStream = null;
        }
    }

    @Override
    public boolean isRunning()
    {
        return (_currentState == 0);
    }

    @Override
    public void start()
    {
        // The stream starts first; frames captured before it reaches state 0 are dropped by
        // sendAudioFrame, not queued.
        startPushMediaStream();
        startAudioCapture();
    }

    @Override
    public void stop()
    {
        stopPushMediaStream();
        stopAudioCapture();
    }
}
