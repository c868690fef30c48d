package com.zenvalin.mobile_sdk.media_client.media.player.buffered;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.media.CustomCodec;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioDecoder;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.frame.AudioFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.player.AudioPlayer;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

/**
 * Each play() starts its own reader thread. The public methods only flip volatile flags or drive
 * the AudioTrack directly.
 */
public class BufferedAudioPlayer implements AudioPlayer {

  /**
   * Name used as a part of a log label on the output stream.
   */
  private static final String LOG_TAG = "BufferedAudioPlayer";

  /**
   * Time in milliseconds. Used for thread sleeps while
   * waiting for audio frames to arrive.
   */
  public static final int DELAY_WAITING_FOR_FRAMES = 50;

  /**
   * {@link AudioTrack} for playing the decoded audio.
   */
  private final AudioTrack _audioTrack;

  /**
   * Reference to the {@link AudioFrameBuffer} we get audio frames.
   *
   * @see AudioFrameBuffer
   */
  private AudioFrameBuffer _audioFrameBuffer;

  /**
   * {@link AudioDecoder} used for decoding audio.
   *
   * @see AudioDecoder
   */
  private AudioDecoder _audioDecoder;

  /**
   * {@link MediaClient.StreamListener} to receive feedbacks from the audio decoder/player.
   */
  private final MediaClient.StreamListener _streamListener;

  /**
   * Boolean to mark the flow for audio should continue flowing.
   */
  private volatile boolean _isPlaying;

  /**
   * Boolean to mark an attempt to call {@link #stop()} has been previously made.
   */
  private volatile boolean _isStopped;

  /**
   * Boolean to mark the last audio frame has been received.
   */
  private volatile boolean _isEof = false;

  /**
   * Reader thread started by the latest {@link #play()}.
   */
  private volatile Thread _readerThread;

  /**
   * Timestamp of the first audio frame decoded.
   */
  private long _firstTimestamp = 0;

  /**
   * Timestamp of the last audio frame decoded.
   */
  private long _lastAudioTimestamp = 0;

  /**
   * State of the player as muted, on, off, mPlayAudioState or paused.
   *
   * @see State
   */
  private volatile State _playAudioState;

  /**
   * The audio mute time, in milliseconds
   */
  private volatile long mMuteTime;

  /**
   * The audio mute start time, in milliseconds
   */
  private volatile long mMuteStart;

  /**
   * Constructs a new {@link BufferedAudioPlayer} instance with the given
   * frame buffer to fetch audio frames, the format used to encode audio stream,
   * the audio decoder and a listener to receive feedbacks from the audio decoder/player.
   *
   * @param audioFrameBuffer the audio frame buffer
   * @param audioFormatInfo the audio format info
   * @param audioDecoder the audio decoder
   * @param streamListener the stream listener
   */
  public BufferedAudioPlayer(final AudioFrameBuffer audioFrameBuffer,
                             final AudioFormatInfo audioFormatInfo,
                             final AudioDecoder audioDecoder,
                             final MediaClient.StreamListener streamListener) {
    _audioFrameBuffer = audioFrameBuffer;

    _audioDecoder = audioDecoder;

    _streamListener = streamListener;

    // Any channel count other than 1 is played as stereo.
    final int channelConfig = audioFormatInfo.getChannels() == 1
                              ? AudioFormat.CHANNEL_OUT_MONO
                              : AudioFormat.CHANNEL_OUT_STEREO;

    // The buffer is the platform minimum for 16-bit PCM at this rate, so decoded output written
    // later must be 16-bit PCM in this channel layout.
    _audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                 audioFormatInfo.getSampleRate(),
                                 channelConfig,
                                 AudioFormat.ENCODING_PCM_16BIT,
                                 AudioTrack.getMinBufferSize(audioFormatInfo.getSampleRate(),
                                                             channelConfig,
                                                             AudioFormat.ENCODING_PCM_16BIT),
                                 AudioTrack.MODE_STREAM);

  }

  /**
   * Sends a given audio frame to be decoded and then played.
   *
   * @param frame the frame
   */
  private void decodeAndPlayAudio(final byte[] frame) {

    // Muted frames are still taken from the buffer and still advance the timestamps, so play time
    // keeps moving while muted.
    if (_playAudioState == State.Mute) {
      Log.d(LOG_TAG, "decodeAndPlayAudio()::Muted; skipping frame...");

      return;
    }

    try {
      byte[] decodedBuffer = _audioDecoder.offer(frame);

      // In MODE_STREAM this write blocks until the data is queued, which paces the reader loop at
      // the playback rate.
      _audioTrack.write(decodedBuffer, 0, decodedBuffer.length);

    } catch (IllegalStateException | MobileSdkError e) {
      Log.e(LOG_TAG, "decodeAndPlayAudio()::Failure; aborting routine...", e);

      // Any decode or write failure ends playback: the reader loop sees _isStopped and exits.
      stop();

    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getPlayTime() {
    // Zero until the first frame. Example: first timestamp 1000, last 4000 gives 3000. Not reset
    // by a later play().
    return _lastAudioTimestamp - _firstTimestamp;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AudioPlayer.State getState() {
    return _playAudioState;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void pause() {

    // _isPlaying only becomes true inside the play thread, so a pause() that comes before that
    // thread runs returns here.
    if (!_isPlaying) {
      Log.w(LOG_TAG, "pause()::Already paused");

      return;

    }

    if (_audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
      Log.w(LOG_TAG, "pause()::Audio track is NOT initialized");

      return;

    }

    try {
      _audioTrack.pause();
      // Flushing drops the audio already queued, so resume() continues from the next buffered
      // frame.
      _audioTrack.flush();

      _isPlaying = false;

      Log.d(LOG_TAG, "pause()::Paused");

    } catch (IllegalStateException e) {
      Log.e(LOG_TAG, "pause()::Failure", e);

    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void play() {
    // Clearing both flags lets a stopped player be played again. Each call replaces the previous
    // reader on the same buffer.
    _isEof = false;
    _isStopped = false;

    if (_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
      _audioTrack.play();
    } else {
      Log.w(LOG_TAG, "play()::Audio track is NOT initialized = " + _audioTrack.getState());
    }

    (_readerThread = new Thread(new Runnable() {
      @Override
      public void run() {
        _isPlaying = true;

        // Decoding does not start until the buffer reports enough frames. A stop() during this
        // wait ends the thread.
        while (_audioDecoder != null && !_audioFrameBuffer.hasEnoughFrames()) {

          if (_isStopped || _readerThread != Thread.currentThread()) {
            Log.w(LOG_TAG, "play()::Stopped; aborting routine...");

            return;

          }

          Log.w(LOG_TAG, "play()::Waiting for frames...");

          ThreadUtils.sleep(DELAY_WAITING_FOR_FRAMES);

        }

        if (_audioDecoder != null) {
          _audioDecoder.flush();

          Log.d(LOG_TAG, "play()::Flushed decoder");

        } else {
          Log.w(LOG_TAG, "play()::Decoder is NULL");

        }

        // The loop ends on stop(), a null or failed decoder, end of stream, or any error other
        // than "no frame available".
        while (!_isStopped && _readerThread == Thread.currentThread()) {

          if (!_isPlaying) {
            Log.w(LOG_TAG, "play()::Paused...");

            ThreadUtils.sleep(DELAY_WHEN_PAUSED_MS);

            continue;
          }

          try {

            if (_audioDecoder == null) {
              Log.e(LOG_TAG, "play()::Decoder is NULL; aborting routine...");

              return;
            }

            if (_audioDecoder.getState() == CustomCodec.State.Error) {
              Log.e(LOG_TAG, "play()::Decoder state is ERROR; aborting routine...");

              return;
            }

            final Frame frame = _audioFrameBuffer.getNext();

            _lastAudioTimestamp = frame.getTimestamp();

            // Zero marks "not set yet", so a real first timestamp of 0 is replaced by the next
            // frame's timestamp.
            if (_firstTimestamp == 0) {
              _firstTimestamp = _lastAudioTimestamp;

              Log.d(LOG_TAG, "play()::New first timestamp = " + _firstTimestamp);
            }

            decodeAndPlayAudio(frame.getData());

          } catch (MobileSdkError e) {
            final String errorDesc = e.getDetailMessage();

            // An empty buffer ends playback only once _isEof is set. Otherwise the loop retries
            // every DELAY_WAITING_FOR_FRAMES ms.
            if (errorDesc.equals(CameraStreamError.NO_FRAME_AVAILABLE_ERROR.getDescription())) {
              if (_isEof) {
                Log.w(LOG_TAG, "play()::End of stream; aborting routine...");

                return;
              }

              Log.w(LOG_TAG, "play()::Waiting for frames...");

              ThreadUtils.sleep(DELAY_WAITING_FOR_FRAMES);

              continue;
            }

            Log.e(LOG_TAG, "play()::Failure; aborting routine...", e);

            return;

          }
        }

        Log.d(LOG_TAG, "play()::Stopped");

      }
    }, getClass().getName() + " Thread")).start();

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void release() {

    // stop() is only attempted on an initialized track, but flush and release always run.
    if (_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {

      try {
        _audioTrack.stop();

      } catch (IllegalStateException e) {
        Log.e(LOG_TAG, "release()::Failed to stop audio track", e);

      }

    }

    _audioTrack.flush();
    _audioTrack.release();

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void resume() {

    if (_isPlaying) {
      Log.w(LOG_TAG, "resume()::Already playing");

      return;

    }

    try {
      _audioTrack.play();

      _isPlaying = true;

      Log.d(LOG_TAG, "resume()::Resumed");

    } catch (IllegalStateException e) {
      Log.e(LOG_TAG, "resume()::Failure", e);

    }

  }

  /**
   * Sets the state, can be Mute, On, Off, mPlayAudioState or
   * Paused.
   *
   * @param state the new state
   */
  @Override
  public synchronized void setState(final AudioPlayer.State state) {

    Log.v(LOG_TAG, String.format("setState: %s", state));

    // Synchronized so that mute start and accumulated mute time change together. Example: muted at
    // 10000 and unmuted at 12500 adds 2500 to mMuteTime.
    if (_playAudioState == AudioPlayer.State.Mute && state != AudioPlayer.State.Mute) {

      Log.v(LOG_TAG, String.format("Muting..."));
      mMuteTime += System.currentTimeMillis() - mMuteStart;

    }

    if (state == AudioPlayer.State.Mute && _playAudioState != AudioPlayer.State.Mute) {

      mMuteStart = System.currentTimeMillis();

    }

    _playAudioState = state;

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stop() {
    // The flag is set first, so the reader thread exits even if stopping the track throws.
    _isStopped = true;

    try {
      _audioTrack.stop();
      _audioTrack.flush();
    } catch (IllegalStateException e) {
      Log.e(LOG_TAG, "stop():: Failure as audioTrack is not initialized...", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void synchronize(final long timeDifference) {
    // Blocks the caller for timeDifference ms without flushing, and always ends with _isPlaying
    // true, even if the player was paused before.
    Log.d(LOG_TAG, "About to sync (ms) = " + timeDifference);

    // Stops any ongoing attempt to play current audios in queue
    _isPlaying = false;

    try {
      _audioTrack.pause();

      ThreadUtils.sleep(timeDifference);

      _audioTrack.play();
    } catch (IllegalStateException e) {
      Log.e(LOG_TAG, "synchronize()::Failure", e);
    }

    // Lets the audio flow again after the pause above
    _isPlaying = true;
  }
}
