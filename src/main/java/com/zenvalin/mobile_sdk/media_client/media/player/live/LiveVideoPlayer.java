package com.zenvalin.mobile_sdk.media_client.media.player.live;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.frame.IFrameHolder;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackListener;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.media.player.VideoPlayer;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Renders live H.264 frames on one background thread. Each frame is paced by comparing its
 * timestamp with wall-clock time since the first rendered frame.
 */
public class LiveVideoPlayer implements VideoPlayer {
  private static final String LOG_TAG = "LiveVideoPlayer";

  /**
   * A computed wait of this many ms or more is not slept, so a large timestamp gap never stalls
   * rendering.
   */
  private static final int MAX_SLEEP_TIME = 500;

  /**
   * Once the accumulated correction exceeds this many ms, each slept frame trims 2 ms from both
   * the wait and the correction.
   */
  private static final int MINIMUM_CORRECTION_NEEDED = 200;

  /**
   * Number of milliseconds to sleep between checks while playback is paused.
   */
  private static final int DELAY_WHEN_PAUSED = 100;

  private long _startActualTime = 0;

  private long _startTimestamp = 0;

  private int _numberOfWaitings;

  private long _correction = 0;

  private long _currentTimestamp;

  private long _lastFrame = 0;

  private long _extraWait;

  private long _displayedAt;

  private long _currentTime;

  private long _duration;

  private long _timeElapsed;

  private long _wait;
  /**
   * Time played from the first rendered frame until the last frame rendered
   */
  private volatile long _timePlayed;

  private long _lastDisplayed = 0;

  private long _lastDuration;
  
  private volatile VideoDecoder _decoder;

  private final Queue<EfficientVideoFrame> _renderQueue;

  private final IFrameHolder<VideoFrame, EfficientVideoFrame> _videoFramesQueue;

  private final AtomicBoolean _stopCalled = new AtomicBoolean();

  private final PlaybackListener _listener;

  private final AtomicBoolean _isPlaying = new AtomicBoolean(true);
  private ExecutorService _playExecutor;
  private MediaClient.StreamListener _streamListener ;

  public LiveVideoPlayer(final VideoDecoder decoder,
      final IFrameHolder<VideoFrame, EfficientVideoFrame> videoFramesQueue,
      final PlaybackListener listener,
      final MediaClient.StreamListener streamListener) {
    this._videoFramesQueue = videoFramesQueue;
    this._decoder = decoder;
    this._renderQueue = new ConcurrentLinkedQueue<>();
    this._listener = listener;
    this._streamListener = streamListener;
    _playExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override public Thread newThread(@NonNull final Runnable runnable) {
        return getTopPriorityThread(runnable);
      }
    });
  }

  /**
   * Creates a thread with top priority for the given runnable.
   */
  @NonNull
  private Thread getTopPriorityThread(final Runnable runnable) {
    Thread thread = new Thread(runnable);
    thread.setPriority(Thread.MAX_PRIORITY);
    return thread;
  }

  private int decode(EfficientVideoFrame currentVideoFrame) {
    return directDecode(currentVideoFrame);
  }

  private int directDecode(final EfficientVideoFrame currentVideoFrame) {
    return _decoder.decode(currentVideoFrame.getData());
  }

  private void doRenderRoutine() {
    if (_decoder == null) {
      return;
    }
    if (_listener != null) {
      sendStateToListener(PlaybackState.Buffering);
    }

    // The render loop always starts after a fixed 500 ms delay.
    executeSamsungWorkaround();

    while (!_stopCalled.get()) {
      try {
        if (!_isPlaying.get()) {
          ThreadUtils.sleep(DELAY_WHEN_PAUSED);
          continue;
        }
        EfficientVideoFrame currentVideoFrame = _videoFramesQueue.getNext();
        renderVideoFrame(currentVideoFrame);
      } catch (MobileSdkError e) {
        String reason = e.getDetailMessage();
        Log.e(LOG_TAG, "run()::Reason=" + reason, e);
        // Only an end-of-stream error ends the loop. Other errors are logged and the next frame is
        // fetched.
        if (reason.equals(CameraStreamError.END_OF_STREAM.getDescription())) {
          break;
        }
      } catch (IllegalStateException e) {
        Log.e(LOG_TAG,"run: ILLEGALSTATEEXCEPTION",e);
        sendStateToListener(PlaybackState.Error);
        break;
      }
    }
  }

  /**
   * Waits for a chunk of time before the render routine starts.
   */
  private void executeSamsungWorkaround() {
    ThreadUtils.sleep(500);
  }

  private boolean isFrameValid(final EfficientVideoFrame currentVideoFrame) {
    return currentVideoFrame != null &&
        (currentVideoFrame.getType() == H264Frame.NalUnitType.IDR_SLICE ||
            currentVideoFrame.getType() == H264Frame.NalUnitType.NON_IDR_SLICE);
  }

  private void onVideoFrameBuffered() {
    _numberOfWaitings++;
    // Buffering is reported only after more than 3 failed decodes in a row. A successful decode
    // resets the count.
    if (_numberOfWaitings > 3) {
      sendStateToListener(PlaybackState.Buffering);
    }
  }

  private void onVideoFrameRendered() {
    sendPlayingStateToListener();
    _numberOfWaitings = 0;
    // The timestamp comes from the render queue head, not the decoded frame. The head can be an
    // earlier slice whose decode failed, or absent (0) when a non-slice frame decoded.
    _currentTimestamp = peekRenderQueueTimestamp();
    // The first rendered frame anchors stream time to wall-clock time.
    if (_startTimestamp == 0) {
      _startTimestamp = _currentTimestamp;
      _startActualTime = System.currentTimeMillis();
    }
    _duration = ((_lastFrame == 0) ? 0 : (_currentTimestamp - _lastFrame));
    _currentTime = System.currentTimeMillis();
    _timeElapsed = _currentTime - _startActualTime;
    _timePlayed = _currentTimestamp - _startTimestamp;
    // For example, 1000 ms played, 0 correction and 960 ms elapsed gives a 40 ms wait, so the
    // frame is shown at now + 40.
    _wait = _timePlayed + _correction - _timeElapsed;
    _displayedAt = _currentTime + Math.max(0, _wait);
    _lastDuration = _displayedAt - _lastDisplayed;
    // If the previous frame stayed on screen shorter than the timestamp gap, the difference is
    // added. For example, frames 40 ms apart shown 30 ms apart give an extra wait of 10, and the
    // correction grows by 10. On the first frame _lastDisplayed is 0, so no extra wait is added.
    _extraWait = _duration - _lastDuration;
    if (_extraWait > 4) {
      _correction = _correction + _extraWait;
      _wait = Math.max(_extraWait, _extraWait + _wait);
    }
    // Waits of 2 ms or less are not slept.
    if (_wait > 2) {
      if (_correction > MINIMUM_CORRECTION_NEEDED) {
        _wait = _wait - 2;
        _correction = _correction - 2;
      }
      sleepBetweenFrames(_wait);
    }
    // This is taken after the sleep, so the next frame's display gap includes it.
    _lastDisplayed = System.currentTimeMillis();
    _lastFrame = _currentTimestamp;
    // Removes the head that was just timestamped, which may not be the frame decoded now.
    _renderQueue.poll();
  }

  /**
   * Reads the timestamp of the head element of the render queue
   * @return the timestamp of the head element of the render queue or 0 if the queue is empty
   */
  private long peekRenderQueueTimestamp() {
    try {
      // element() throws on an empty queue, and that case maps to 0.
      return _renderQueue.element().getTimestamp();
    } catch (NoSuchElementException e) {
      return 0;
    }
  }

  /**
   * Adds the provided video frame to the render queue if its type is supported and decodes it.
   *
   * @param currentVideoFrame a video frame to render
   * @throws IllegalStateException if error occured during the rendering
   */
  private void renderVideoFrame(final EfficientVideoFrame currentVideoFrame)
      throws IllegalStateException {
    // Adding current frame only if its type is supported by the player
    if (isFrameValid(currentVideoFrame)) {
      _renderQueue.add(currentVideoFrame);
    }
    // Only non-null frames are decoded
    if (currentVideoFrame != null) {
      if (decode(currentVideoFrame) >= 0) {
        onVideoFrameRendered();
      } else {
        onVideoFrameBuffered();
      }
    }
  }

  private void sendPlayingStateToListener() {
    if (_isPlaying.get()) {
      sendStateToListener(PlaybackState.Playing);
    }
  }

  private void sendStateToListener(final PlaybackState state) {
    if (_listener != null) {
      _listener.onStateChange(state);
    }
  }

  /**
   * Sleep in order to pass playback of frame exactly at the correct time.
   *
   * @param neededSleep time to sleep to pass rendering of frame
   */
  private void sleepBetweenFrames(final long neededSleep) {
    if (neededSleep > 0 && neededSleep < MAX_SLEEP_TIME) {
      ThreadUtils.sleep(neededSleep);
    }
  }

  //region Player implementation
  @Override public long getPlayTime() {
    // The field is volatile because it may be read here from a thread other than the render thread
    // that writes it.
    return _timePlayed;
  }

  @Override public void pause() {
      sendStateToListener(PlaybackState.Paused);
      // Pausing leaves the loop running. The loop checks every DELAY_WHEN_PAUSED ms without taking
      // frames.
      _isPlaying.set(false);
      Log.v(LOG_TAG, "pause: video player is paused");
  }

  @Override public void play() {
    _isPlaying.set(true);
    // Each play() queues another routine, which runs only after the previous one returns.
    // After stop() the executor is shut down, so no further routine is queued.
    if (_playExecutor.isShutdown()) {
      return;
    }
    _playExecutor.execute(new Runnable() {
      @Override public void run() {
        doRenderRoutine();
      }
    });
  }

  @Override public void resume() {
    _isPlaying.set(true);
  }

  @Override public void stop() {
    _stopCalled.set(true);
    _playExecutor.shutdown();
      Log.v(LOG_TAG, "stop: video player is stopped");
  }

  /**
   * @param timeDifference
   * not implemented.
   */
  @Override public void synchronize(final long timeDifference) {
   return;
  }
  //endregion
}
