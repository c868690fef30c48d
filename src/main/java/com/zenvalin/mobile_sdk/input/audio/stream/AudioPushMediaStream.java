/*
 * Streams audio buffers to a URL as an HTTP PUT body with chunked transfer encoding and a bearer
 * token. putAudio drops buffers into a two-slot queue. start launches a worker thread that opens
 * the socket, wraps it in DirectChunkedOuputStream, and writes each queued buffer as one chunk
 * until _stopThread is set. The two volatile flags are shared between the worker, the caller and
 * the stop helper thread. The worker reports state changes to the listener, and an UNAUTHORIZED
 * failure restarts the worker on a new thread, which reads the token again.
 */
package com.zenvalin.mobile_sdk.input.audio.stream;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.input.audio.rtsp.io.RtspException;
import com.zenvalin.mobile_sdk.input.audio.rtsp.io.RtspExceptionType;
import com.zenvalin.mobile_sdk.input.audio.rtsp.net.Headers;
import com.zenvalin.mobile_sdk.input.audio.rtsp.net.HttpUtil;
import com.zenvalin.mobile_sdk.input.audio.state.State;
import com.zenvalin.mobile_sdk.input.audio.state.StateListener;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioPushMediaStream implements PushMediaStream {
    private static final String TAG = "PushMediaStream";

    private static final String CHUNKED  = "chunked";
    private static final String PUT = "PUT";
    private static final String BEARER  = "bearer";

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String TRANSFER_ENCODING = "Transfer-Encoding";
    private static final String AUTHORIZATION = "Authorization";
    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    private Thread _pushAudioThread;
    /**
     * True from the start of a worker run until it ends, and the stop helper polls it to know when
     * to give up waiting.
     */
    private volatile boolean _threadIsRunning;
    /**
     * Read by the worker loop. It is set by the stop helper or by onError.
     */
    private volatile boolean _stopThread;

    private final URL _url;
    private final AccessTokenProvider _accessTokenProvider;
    private final StateListener _listener;
    private int _audioStreamState;
    private final Headers _headers;
    private Socket _audioSocket;

    private ByteArrayOutputStream _audioByteArrayOutputStream = new ByteArrayOutputStream();
    private DirectChunkedOuputStream _audioDirectChunkedOutputStream;
    /**
     * Holds at most two pending buffers.
     */
    private BlockingQueue<byte[]> _audioQueue = new LinkedBlockingQueue<>(2);

    public AudioPushMediaStream(final String url, final AccessTokenProvider accessTokenProvider, final StateListener listener) {
        // On a malformed URL this is null and start reports ERROR instead of launching a thread.
        _url = createUrl(url);
        _accessTokenProvider = accessTokenProvider;
        _listener = listener;
        _audioStreamState = State.STOPPED;
        _headers = createHeaders();
    }

    private void authorizeHeaders() {
        // Produces a header value of the form "bearer <token>", asked from the provider again on
        // each worker run.
        _headers.add(AUTHORIZATION, String.format("%s %s", BEARER, _accessTokenProvider.getAccessToken()));
    }

    private void closeSocket() {
        try {
            if (_audioSocket != null) {
                _audioSocket.close();
            }

        } catch (IOException e) {
            Log.e(TAG, "closeSocket()::Failed", e);
        }
    }

    private Headers createHeaders() {
        final Headers headers = new Headers();
        headers.add(CONTENT_TYPE, APPLICATION_OCTET_STREAM);
        headers.add(TRANSFER_ENCODING, CHUNKED);
        return headers;
    }

    private URL createUrl(final String url) {
        URL u = null;

        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            Log.e(TAG, "createUrl()::Failed", e);
        }

        return u;
    }

    /**
     * Raises the stop flag after setting ERROR so the worker loop exits.
     */
    private void onError() {
        updateStreamState(State.ERROR);
        _threadIsRunning = false;
        _stopThread = true;
    }

    private void pushAudioFrames() {
        authorizeHeaders();
        // Set before connecting so a stop issued during connection setup still waits for this
        // thread.
        _threadIsRunning = true;

        try {
            _audioSocket = HttpUtil.openSocket(_url, _headers, PUT);
            _audioDirectChunkedOutputStream = new DirectChunkedOuputStream(_audioSocket.getOutputStream());
            // RUNNING is reported only once the socket and chunk stream are ready.
            updateStreamState(State.RUNNING);

            while (_stopThread == false) {
                pushAudioFramesFromQueue();
            }

            // Also reached after a write error has ended the loop, so ERROR is then followed by
            // STOPPED.
            updateStreamState(State.STOPPED);
            closeSocket();
        } catch (RtspException ex) {
            Log.e(TAG, "pushAudioFrames()::Failed", ex);

            if (ex.getType() == RtspExceptionType.UNAUTHORIZED) {
                startPushingAudioFramesAsync();
                return;
            } else {
               onError();
            }
        } catch (IOException | GeneralSecurityException ex) {
            Log.e(TAG, "pushAudioFrames()::Failed", ex);
            onError();
        }

        // Cleared on every exit path except a retry, whose new thread keeps it set, so a pending stop stops waiting.
        _threadIsRunning = false;
    }

    private void pushAudioFramesFromQueue() {
        // If a stop arrives mid-drain, the remaining buffers stay in the queue.
        while (_audioQueue.isEmpty() == false) {
            if (_stopThread) {
                Log.w(TAG, "pushAudioFramesFromQueue()::Trying to send data after stopThread() was called");
                return;
            }

            // Not null here, because only the worker thread takes from the queue and it has just
            // seen it non-empty.
            final byte[] buffer = _audioQueue.poll();
            sendAudioData(buffer);
        }
    }

    /**
     * A failed write is logged; unless a stop closed the socket, the stream ends in ERROR.
     */
    private void sendAudioData(final byte[] buffer) {
        try {
            _audioDirectChunkedOutputStream.write(buffer);
            Log.v(TAG, "sendAudioData()::Size=" + buffer.length);
        } catch (Exception ex) {
            Log.e(TAG, "sendAudioData()::Failed", ex);
            if (!_stopThread) {
                onError();
            }
        } finally {
            _audioByteArrayOutputStream.reset();
        }
    }

    private void startPushingAudioFramesAsync() {
        _pushAudioThread = new Thread(()-> pushAudioFrames());
        _pushAudioThread.start();
    }

    private void stopPushAudioThread() {
        if (_pushAudioThread == null) {
            return;
        }

        // Re-sets the flag and joins for 50 ms at a time until the worker clears the flag. The
        // field is read again on each pass, so a retry thread that replaced the worker is the one
        // awaited. An interrupt is logged and the wait goes on.
        while (_threadIsRunning == true) {
            _stopThread = true;

            try {
                _pushAudioThread.join(50);
            } catch (InterruptedException e) {
                Log.e(TAG, "stopPushAudioThread()::Failed ", e);
            }
        }
    }

    private void stopPushAudioThreadAsync() {
        // Returns with nothing to stop when no worker run is in progress.
        if (_threadIsRunning == false) {
            Log.v(TAG, "stopPushAudioThreadAsync()::Not running, ignore...");
            return;
        }

        // The wait runs on its own thread so stop() returns to the caller at once.
        final Thread stopThread = new Thread(()-> stopPushAudioThread());
        stopThread.setPriority(Thread.MAX_PRIORITY);
        stopThread.start();
    }

    private void updateStreamState(@State final int newState) {
        // The listener hears only real transitions, and repeating the current state is silent.
        if (_audioStreamState != newState) {
            _audioStreamState = newState;
            _listener.onStateChange(_audioStreamState);
        }
    }

    @Override
    @State
    public int getState() {
        return _audioStreamState;
    }

    @Override
    public void putAudio(final byte[] buffer) {
        try {
            // offer does not block: when two buffers are already queued, the new one is discarded
            // and putAudio still returns normally.
            _audioQueue.offer(buffer);
        } catch (Exception ex) {
            Log.e(TAG, "putAudio()::Failed to to put the frame into queue", ex);
        }
    }

    /**
     * Starts pushing queued audio to the URL on a background thread.
     * */
    @Override
    public void start() {
        if (_url != null) {
            // Clears the flag left by an earlier stop or error, which would otherwise end the new
            // worker's loop at once.
            _stopThread = false;
            startPushingAudioFramesAsync();
        } else {
            updateStreamState(State.ERROR);
        }
    }

    /**
     * Stops the push thread and closes the socket.
     * */
    @Override
    public void stop()
    {
        stopPushAudioThreadAsync();
        // Runs right after the helper thread is launched, without waiting for the worker to
        // finish.
        closeSocket();
    }
}
