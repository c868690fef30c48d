/*
 * Drives one media stream on its own thread. run() starts playback through the StreamController,
 * then pulls frames in a loop and passes audio, video, end-of-stream and interval events to the
 * registered FrameListeners, while errors go to the single StreamListener. The volatile _isOngoing
 * flag is shared by every path: once it is false the loop ends and the notify methods stop calling
 * out, so close() or a failure stops delivery. _isPaused gates the loop and is toggled from other
 * threads by pause() and resume(). Start and close run under one lock, so close() either runs
 * first, making start a no-op, or waits for start to finish.
 */
package com.zenvalin.mobile_sdk.media_client.media;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.StreamController;
import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

public class StreamerRunnable implements Runnable {
    private static final String TAG = "V3_StreamerRunnable";
    /**
     * Static, so start and close of every instance in the process serialize on the same monitor,
     * not only calls on this one.
     */
    private static final Object _lock = new Object();

    /**
     * Speed handed to play() when streaming first starts; resume() calls the no-argument play()
     * instead.
     */
    private static final int RTSP_PLAYBACK_SPEED = 1000;

    private volatile MediaClient.StreamListener _streamListener;
    private volatile StreamController _streamController;
    private volatile boolean _isOngoing = true;
    /**
     * Starts true so the loop reads nothing until startStreamerComponents() clears it just before
     * play().
     */
    private volatile boolean _isPaused = true;
    /**
     * Copy-on-write lets listeners be added, removed or cleared from other threads while a notify
     * loop iterates over a snapshot.
     */
    private List<FrameListener> _frameListeners = new CopyOnWriteArrayList<>();

    public StreamerRunnable(final StreamController streamController, final MediaClient.StreamListener streamStateListener) {
        _streamController = streamController;
        _streamListener = streamStateListener;
    }

    private void notifyAudioFrameReceived(final AudioFrame frame) {
        for (FrameListener frameListener : _frameListeners) {
            // _isOngoing is re-read for each listener, so a close() during dispatch stops the
            // remaining callbacks; every frame notify method follows this pattern.
            if (_isOngoing) {
                frameListener.onAudioFrameReceived(frame);
            }
        }
    }

    private void notifyEOF() {
        for (FrameListener frameListener : _frameListeners) {
            if (_isOngoing) {
                frameListener.onEndOfStream();
            }
        }
    }

    private void notifyIntervalReady(final long startTimestamp, final long endTimestamp) {
        for (FrameListener frameListener : _frameListeners) {
            if (_isOngoing) {
                frameListener.onIntervalReady(startTimestamp, endTimestamp);
            }
        }
    }

    private void notifyStreamError(final MobileSdkError error) {
        // The null check matters because close() sets _streamListener to null.
        if (_streamListener != null && _isOngoing) {
            _streamListener.onError(error);
        }
    }

    private void notifyVideoFrameReceived(final VideoFrame frame) {
        for (FrameListener frameListener : _frameListeners) {
            if (_isOngoing) {
                frameListener.onVideoFrameReceived(frame);
            }
        }
    }

    private void runStreamerLoop() throws InterruptedException {
        while (_isOngoing) {
            // While paused, the loop re-checks both flags without waiting until resume() or
            // close() changes them.
            if (_isPaused) {
                continue;
            }

            try {
                // A null frame means end of stream; a thrown MobileSdkError or IOException ends
                // the loop after one error report.
                final Frame frame = _streamController.getNextFrame();

                if (frame instanceof AudioFrame) {
                    // The log preview covers at most the first 10 bytes: a 4-byte frame shows all
                    // 4, a 1500-byte frame shows 10.
                    Log.d(TAG, String.format(Locale.getDefault(), "Received %d byte(s) AUDIO frame: %s", frame.getSize(), ByteOperations.toByteString(frame.getData(), 0, Math.min(10, frame.getData().length))));
                    notifyAudioFrameReceived((AudioFrame) frame);
                } else if (frame instanceof VideoFrame) {
                    Log.d(TAG, String.format(Locale.getDefault(), "Received %d byte(s) VIDEO frame: %s", frame.getSize(), ByteOperations.toByteString(frame.getData(), 0, Math.min(10, frame.getData().length))));
                    notifyVideoFrameReceived((VideoFrame) frame);
                } else if (frame != null) {
                    Log.d(TAG, String.format(Locale.getDefault(), "Received %d byte(s) [%s] frame: %s", frame.getSize(), frame.getClass(), ByteOperations.toByteString(frame.getData(), 0, Math.min(10, frame.getData().length))));
                } else {
                    // A null frame marks the end of the stream
                    Log.e(TAG, "Received NULL frame");
                    notifyEOF();
                    _isOngoing = false;
                }
            } catch (MobileSdkError | IOException e) {
                Log.e(TAG, "run()::Error: " + e.toString(), e);
                // An IOException is wrapped through the error factory with code 1 and its message,
                // so the listener receives a MobileSdkError either way.
                notifyStreamError((e instanceof MobileSdkError) ? ((MobileSdkError) e) : MobileSdkErrorFactory.getErrorByCode(1, e.getMessage()));
                _isOngoing = false;
                break;
            }
        }
    }

    private void startStreamerComponents() {
        synchronized (_lock) {
            // If close() already ran, _isOngoing is false and playback is never started.
            if (!_isOngoing) {
                return;
            }

            _isPaused = false;

            try {
                Log.d(TAG, "run()::About to play...");
                _streamController.play(RTSP_PLAYBACK_SPEED);
            } catch (MobileSdkError | IOException | TimeoutException e) {
                Log.e(TAG, "run()::Failed to play", e);
                // After a failed play the controller is disconnected and _isOngoing is cleared, so
                // runStreamerLoop() exits at once; the subscription below is still made, but its
                // callback ignores events while _isOngoing is false.
                _streamController.disconnect();
                notifyStreamError((e instanceof MobileSdkError) ? ((MobileSdkError) e) : MobileSdkErrorFactory.getErrorByCode(1, e.getMessage()));
                _isOngoing = false;
            }

            // The subscription is made on the RxJava IO scheduler, apart from the frame loop; each
            // interval is forwarded only while streaming continues.
            _streamController.getInterval().subscribeOn(Schedulers.io())
                .subscribe(new Consumer<StreamController.StreamInterval>() {
                    @Override
                    public void accept(final StreamController.StreamInterval streamInterval) throws Exception {
                        if (_isOngoing) {
                            notifyIntervalReady(streamInterval._startTimestamp, streamInterval._endTimestamp);
                        }
                    }
                });
        }
    }

    public void addFrameListener(final FrameListener frameListener) {
        if (frameListener != null) {
            _frameListeners.add(frameListener);
        }
    }

    /**
     * Takes the lock so it cannot interleave with startStreamerComponents(). Afterwards the loop
     * exits at its next check, and nothing is notified because the list is empty and the
     * StreamListener is null.
     */
    public void close() {
        synchronized (_lock) {
            if (_streamController != null) {
                Log.d(TAG, "close()::About to disconnect stream controller...");
                _streamController.disconnect();
            }
            _isOngoing = false;
            _frameListeners.clear();

            _streamListener = null;
        }
    }

    public void pause() {
        // We won't judge the user if they call pause() a zillion times. :)
        _isPaused = true;
        if (_streamController != null) {
            try {
                _streamController.pause();
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final MobileSdkError mobileSdkError) {
                mobileSdkError.printStackTrace();
            } catch (final TimeoutException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "pause()::Paused");
    }

    public void removeFrameListener(final FrameListener frameListener) {
        if (frameListener != null) {
            _frameListeners.remove(frameListener);
        }
    }

    public void resume() {
        // We won't judge the user if they call resume() a zillion times. :)
        _isPaused = false;
        if (_streamController != null) {
            try {
                _streamController.play();
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final MobileSdkError mobileSdkError) {
                mobileSdkError.printStackTrace();
            } catch (final TimeoutException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "resume()::Resumed");
    }

    @Override
    public void run() {
        // Blocks the calling thread until end of stream, an error or close(); an
        // InterruptedException from the loop is logged and run() returns.
        try {
            startStreamerComponents();

            runStreamerLoop();
        } catch (final InterruptedException e) {
            Log.e(TAG, "run: ", e);
        }
    }

    /**
     * Frame and end-of-stream callbacks run on the thread executing run(); onIntervalReady comes
     * from the interval subscription instead.
     */
    public interface FrameListener {
        void onAudioFrameReceived(final AudioFrame audioFrame);

        void onEndOfStream();

        void onIntervalReady(final long startTimestamp, final long endTimestamp);

        void onVideoFrameReceived(final VideoFrame videoFrame);
    }

}
