package com.zenvalin.mobile_sdk.media_client.media.player.buffered;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.media.frame.VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackListener;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.media.player.VideoPlayer;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * play() runs a single background thread that buffers, prepares the decoder, skips frames and then
 * loops in playFrames() until stop().
 */
public class BufferedVideoPlayer implements VideoPlayer {

  /**
   * Name used as a part of a log label on the output stream.
   */
  private static final String LOG_TAG = "BufferedVideoPlayer";

  /**
   * Time in milliseconds. Used for thread sleeps while
   * the playback is paused.
   */
  public static final int DELAY_WHEN_PAUSED = 100;

  /**
   * Time in milliseconds. Used for thread sleeps while
   * waiting for video frames to arrive.
   */
  public static final int DELAY_WAITING_FOR_FRAMES = 50;

  /**
   * Reference to the {@link VideoFrameBuffer} we get video frames.
   *
   * @see VideoFrameBuffer
   */
  private VideoFrameBuffer _videoFrameBuffer;

  /**
   * Time difference between the source audio and its destiny video.
   */
  private long _startTimeDifference;

  /**
   * {@link VideoDecoder} used for decoding video.
   *
   * @see VideoDecoder
   */
  private volatile VideoDecoder _videoDecoder;

  /**
   * {@link MediaClient.StreamListener} to receive feedbacks from the video decoder/player.
   */
  private MediaClient.StreamListener _streamListener;

  /**
   * Listener used to send the playback state.
   */
  private PlaybackListener _listener;

  /**
   * Boolean to mark the flow for the video should continue flowing.
   */
  private volatile boolean _isPlaying;

  /**
   * Boolean to mark an attempt to call {@link #stop()} has been previously made.
   */
  private volatile boolean _isStopped;

  /**
   * First created timestamp of the first frame received.
   */
  private volatile long _firstVideoFrameTimestamp;

  /**
   * Queue used for guaranteeing correct video rendering.
   *
   * @see ConcurrentLinkedQueue
   */
  private Queue<EfficientVideoFrame> _renderQueue;

  /**
   * Next frame that's going to be sent to the video decoder.
   */
  private EfficientVideoFrame _nextFrame;

  /**
   * Video decoder will run as long as this value is set as {@code true}.
   */
  private volatile boolean _isRunning = true;

  /**
   * The first timestamp of the first video frame decoded.
   */
  private long _firstTimestamp;

  /**
   * The timestamp of the latest video frame decoded.
   */
  private long _latestTimestamp;

  /**
   * The timestamp of the previous video frame decoded.
   */
  private long _previousFrameTimestamp = 0;

  /**
   * The timestamp of the last display on the video screen.
   */
  private volatile long _lastTimestampOfDisplaying;

  /**
   * Constructs a new {@link BufferedVideoPlayer} instance with a video decoder to
   * decode video data streams, a frame buffer to fetch video frames, a channel input
   * to receive playback feedbacks and the initial time difference between audio and video.
   *
   * @param videoDecoder the video decoder
   * @param videoFrameBuffer the video frame buffer
   * @param playbackListener the playback listener
   * @param timeDifference the time difference
   * @param mediaClientListener the media client listener
   */
  public BufferedVideoPlayer(final VideoDecoder videoDecoder,
                             final VideoFrameBuffer videoFrameBuffer,
                             final PlaybackListener playbackListener,
                             final long timeDifference,
                             final MediaClient.StreamListener mediaClientListener) {

    _videoDecoder = videoDecoder;

    _videoFrameBuffer = videoFrameBuffer;

    _listener = playbackListener;

    _startTimeDifference = timeDifference;

    _streamListener = mediaClientListener;

    // Starts in the playing state, so playFrames() runs without a resume(). A pause() before
    // play() holds it.
    _isPlaying = true;

  }

  /**
   * Tries to decode raw data as much frames as needed to guarantee the correct video rendering.
   *
   * @param data the data sent to the video decoder
   * @return the result (zero on success)
   *
   * @see #sendToDecoder(byte[], long)
   */
  private int directDecode(final byte[] data) {

    // The frame must already be in _renderQueue, and the queue exists only once play() has created
    // it. Returns -1 when stopped or the queue is empty.
    if (this._isStopped || this._renderQueue.peek() == null) {
      return -1;
    }

    int res = this._videoDecoder.decode(data);

    Log.v(LOG_TAG, "directDecode()::" + (VideoDecoder.isDecodeSucceeded(res) ? "Success" : "Failed"));

    // Notify the listener
    final EfficientVideoFrame frame = this._renderQueue.peek();

    // The queue head is the previously shown frame whenever two are queued, so the reported
    // timestamp lags the submitted data by one frame. The very first frame reports its own
    // timestamp.
    this._streamListener.onVideoFrameReceived(null, frame.getTimestamp(), 0, 0, 0, 0);

    return res;

  }

  /**
   * Guarantees the successful decode of the frames from the buffer.
   */
  private void playFrames() {

    while (!_isStopped) {

      if (!this._isPlaying) {
        ThreadUtils.sleep(DELAY_WHEN_PAUSED);

        continue;
      }

      try {

        if (_videoDecoder == null) {
          Log.e(LOG_TAG, "playFrames()::Video decoder is NULL");
          return;
        }

        final EfficientVideoFrame frame = _videoFrameBuffer.getNext();

        if (_firstVideoFrameTimestamp == 0) {
          _firstVideoFrameTimestamp = frame.getTimestamp();
        }

        _renderQueue.add(frame);

        sendToDecoder(frame.getData(), frame.getTimestamp());

      } catch (MobileSdkError e) {
        final String errorDesc = e.getDetailMessage();

        Log.e(LOG_TAG, "playFrames()::Failed to play frames: " + errorDesc, e);

        if (errorDesc.equals(CameraStreamError.END_OF_STREAM.getDescription())) {

          int res = 0;

          // We need the decoder to release all its frames, so we can start a new decode raw data session
          while (VideoDecoder.isDecodeSucceeded(res) && _isRunning) {
            Log.w(LOG_TAG, "playFrames()::Sending NULL frames to emulate EOF");

            res = sendToDecoder(null, 0);
          }

          pause();
          stop();

        } else {
          //Keep trying to get video buffers to decode and display, 'cause there's no more frame available
          Log.w(LOG_TAG, "playFrames()::Waiting until new frames arrive...");

          // Any other error reports Buffering and retries after DELAY_WAITING_FOR_FRAMES ms.
          sendState(PlaybackState.Buffering);

          ThreadUtils.sleep(DELAY_WAITING_FOR_FRAMES);

        }

      }

    }

    sendState(PlaybackState.Off);

  }

  /**
   * Uses the {@link #_listener} to send the playback state to the listener.
   *
   * @param playbackState the playback state
   *
   * @see PlaybackState
   */
  private void sendState(final PlaybackState playbackState) {

    // Nothing is reported after stop(). The listener may be null here, but waitForEnoughFrames()
    // and play() call it without a check.
    if (_isStopped) {
      return;
    }

    if (_listener == null) {
      return;
    }

    _listener.onStateChange(playbackState);

  }

  /**
   * Guarantees new frames have arrived to be decoded and played further.
   *
   * @param data the data
   * @param timestamp the timestamp
   * @return the result
   */
  private int sendToDecoder(final byte[] data, final long timestamp) {

    if (_videoDecoder == null) {
      return -1;
    }

    int res = directDecode(data);

    if (VideoDecoder.isDecodeSucceeded(res)) {
      sendState(PlaybackState.Playing);

      // 1. We need previous state and its timestamp.
      if (_lastTimestampOfDisplaying > 0 && timestamp > 0 && _previousFrameTimestamp > 0) {
        // 2. Calculate time gap between current frame and previous frame.
        long overTimeBetweenFrames = timestamp - _previousFrameTimestamp;

        Log.d(LOG_TAG, "sendToDecoder()::Time gap between consecutive frames (ms) = " + overTimeBetweenFrames);

        // 3. Calculate time gap between current time and time when screen was refreshed.
        long timeFromLatestDisplay = System.currentTimeMillis() - _lastTimestampOfDisplaying;

        Log.d(LOG_TAG, "sendToDecoder()::Time gap between now and latest displayed frame (ms) = " + timeFromLatestDisplay);

        long sleepTime = overTimeBetweenFrames - timeFromLatestDisplay;

        if (sleepTime > 0) {
          ThreadUtils.sleep(sleepTime);
        }

      }

      // After a successful decode this leaves exactly one frame, the one just decoded, which
      // becomes _nextFrame.
      while (_renderQueue.size() > 1) {
        _renderQueue.poll();
      }

      // Get next frame to be played
      _nextFrame = _renderQueue.peek();

      if (_nextFrame.getData() == null) {
        Log.e(LOG_TAG, "sendToDecoder()::Next frame data is NULL");
        return -1;
      }

      _latestTimestamp = _nextFrame.getTimestamp();

      if (_firstTimestamp == 0) {
        _firstTimestamp = _latestTimestamp;
      }

      _lastTimestampOfDisplaying = System.currentTimeMillis();

      if (_isPlaying) {
        sendState(PlaybackState.Playing);
      }

    }

    // Updated even on failure. Null drain frames set it to 0, which turns off pacing for the next
    // frame.
    _previousFrameTimestamp = timestamp;

    return res;

  }

  /**
   * Process the given amount of frames needed to get video playback ready.
   *
   * @param numberOfSkipsNeeded the number of skips needed
   */
  private void skipFrames(final int numberOfSkipsNeeded) {

    int i = 0;

    while (!_isStopped && i < numberOfSkipsNeeded) {

      try {

        final EfficientVideoFrame frame = _videoFrameBuffer.getNext();

        // Skipped frames bypass _renderQueue, the listener and the pacing. The poll only empties
        // the fresh queue.
        int res = _videoDecoder.decode(frame.getData());

        if (VideoDecoder.isDecodeSucceeded(res)) {
          i++;

          _renderQueue.poll();
        }
      } catch (MobileSdkError e) {
        final String errorDesc = e.getDetailMessage();
        Log.e(LOG_TAG, "playFrames()::Failed to skip frames: " + errorDesc, e);
        if (errorDesc.equals(CameraStreamError.END_OF_STREAM.getDescription())) {
          // If this null decode fails, the loop keeps reading until the skip count is met or
          // stop() is called.
          int res = _videoDecoder.decode(null);
          if (VideoDecoder.isDecodeSucceeded(res)) {
            i++;
          }
        }
      }

    }

  }

  /**
   * Wait until the frame buffer guarantees enough frames are already avaiable to
   * make a smooth video playback.
   *
   * @see VideoFrameBuffer#isBufferReady(long)
   */
  private void waitForEnoughFrames() {

    // Sends Buffering to _listener directly, so the listener must be non-null here.
    while (_isRunning && !_isStopped && !_videoFrameBuffer.isBufferReady(_startTimeDifference)) {
      Log.d(LOG_TAG, "waitForEnoughFrames()::Buffering...");

      _listener.onStateChange(PlaybackState.Buffering);

      ThreadUtils.sleep(DELAY_WAITING_FOR_FRAMES);

    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getPlayTime() {
    // Zero before the first decoded frame. It is not reset when play() is called again.
    return _latestTimestamp - _firstTimestamp;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pause() {
    this._isPlaying = false;

    this.sendState(PlaybackState.Paused);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void play() {

    // Each call starts a new thread. The fixed 500 ms delay comes before the first buffer check.
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    executor.execute(new Runnable() {

      @Override
      public void run() {

        sendState(PlaybackState.Buffering);

        ThreadUtils.sleep(500);

        // Resetting the previous timestamp stops the first frame of this session being paced
        // against the last session. The finally block sends Off even after stop().
        try {
          _previousFrameTimestamp = 0;

          waitForEnoughFrames();

          // Created only after buffering, so decoding must not start before this point. Each
          // play() replaces the queue.
          _renderQueue = new ConcurrentLinkedQueue<EfficientVideoFrame>();

          if (_isStopped) {
            Log.e(LOG_TAG, "play()::Already stopped");
            return;
          }

          Log.d(LOG_TAG, "play()::About to prepare decoder...");

          // Prepares the features required by the decoder
          _videoFrameBuffer.prepareDecoder(_videoDecoder);

          Log.d(LOG_TAG, "play()::About to prepare decoder... DONE");

          // stop() only sets a flag, so each long step is followed by its own check.
          if (_isStopped) {
            Log.e(LOG_TAG, "play()::Already stopped");
            return;
          }

          final int numberOfSkipsNeeded = _videoFrameBuffer.getNumberOfNeededSkips();

          if (numberOfSkipsNeeded > 0) {
            skipFrames(numberOfSkipsNeeded);
          }

          if (_isStopped) {
            Log.e(LOG_TAG, "play()::Already stopped");
            return;
          }

          // Starts the playback routine, which keeps decoding frames from the buffer until stopped
          playFrames();

        } catch (IllegalStateException e) {
          Log.e(LOG_TAG, "play()::Failed to play: " + e.getMessage(), e);
        } finally {
          // Notifies the playback is off for the current video
          _listener.onStateChange(PlaybackState.Off);
        }

      }

    });

    executor.shutdown();

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void resume() {
    // Does not clear _isStopped; a stopped player stays stopped.
    this._isPlaying = true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stop() {
    // Only sets the flag. The thread exits at its next check and the decoder is left as it is.
    _isStopped = true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void synchronize(final long timeDifference) {

    // Stops any ongoing attempt to play current video frames in queue
    _isPlaying = false;

    // Waits until the difference between playing audio and video is 0
    ThreadUtils.sleep(timeDifference);

    // Starts playing again (no matter if playFrames() method has given
    // the paused signal or not, we can still keep the video flowing )
    _isPlaying = true;

  }

}
