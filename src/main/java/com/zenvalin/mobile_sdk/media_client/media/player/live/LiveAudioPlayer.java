/*
 * Plays a live audio stream by pulling frames from a frame holder, decoding them and writing
 * 16-bit PCM into a streaming AudioTrack sized to the platform minimum buffer. play() starts the
 * track and queues the playback loop on a single max-priority executor thread. That loop runs
 * until stop() sets the stopped flag, sleeping in 50 ms steps while paused. pause() and resume()
 * switch the shared playing flag and the track, and the Mute state makes the loop decode audio but
 * drop the output. release() stops the loop, shuts down the executor and frees the track.
 */
package com.zenvalin.mobile_sdk.media_client.media.player.live;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioDecoder;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.frame.IFrameHolder;
import com.zenvalin.mobile_sdk.media_client.media.player.AudioPlayer;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LiveAudioPlayer implements AudioPlayer {
  private static final String LOG_TAG = "LiveAudioPlayer";

  private final MediaClient.StreamListener _streamListener;
  private volatile IFrameHolder<AudioFrame, AudioFrame> _audioFrames;
  /**
   * With a single-thread executor, repeated play() calls queue their loops one after another, so a
   * later loop starts only after the earlier one returns.
   */
  private final ExecutorService _executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
    @Override public Thread newThread(@NonNull final Runnable runnable) {
      return getTopPriorityThread(runnable);
    }
  });

  @NonNull
  private Thread getTopPriorityThread(final Runnable runnable) {
    Thread thread = new Thread(runnable);
    thread.setPriority(Thread.MAX_PRIORITY);
    return thread;
  }

  //region Player implementation
  private AudioDecoder _audioDecoder;
  private AudioTrack _audioTrack;
  /**
   * Written from caller threads and read by the loop thread, so the flag is volatile to keep both
   * sides in step.
   */
  private volatile boolean _isPlaying;
  private volatile State _playAudioState;
  private volatile boolean _isStopped;
  private final AudioFormatInfo _audioFormatInfo;

  public LiveAudioPlayer(IFrameHolder<AudioFrame,AudioFrame> audioFrames, AudioFormatInfo audioFormatInfo,
      AudioDecoder audioDecoder, MediaClient.StreamListener streamListener) {
    _audioFrames = audioFrames;
    _audioFormatInfo = audioFormatInfo;
    _audioDecoder = audioDecoder;
    _streamListener = streamListener;
    // One channel is played as mono, anything else as stereo
    int numberOfChannels = AudioFormat.CHANNEL_OUT_MONO;
    // A value of 1 gives mono, and any other count, such as 0, 2 or 6, gives stereo.
    if (audioFormatInfo.getChannels() != 1) {
      numberOfChannels = AudioFormat.CHANNEL_OUT_STEREO;
    }
    // Calculates the minimum expected buffer size
    int size = AudioTrack.getMinBufferSize(audioFormatInfo.getSampleRate(), numberOfChannels,
        AudioFormat.ENCODING_PCM_16BIT);
    // Create an AudioTrack object
    _audioTrack =
        new AudioTrack(AudioManager.STREAM_MUSIC, audioFormatInfo.getSampleRate(), numberOfChannels,
            AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
    // A failed init is only logged, and the constructor still completes with the decoder reference
    // kept.
    if (audioDecoder != null) {
      try {
        _audioDecoder.init();
      } catch (MobileSdkError e) {
        Log.e(LOG_TAG, "Failed to init decoder", e);
      }
    }
  }

  @Override public long getPlayTime() {
    // The playback head can be reset, e.g. by a call to flush, in which case the result is not accurate
    try {
      // Converts played frames to milliseconds using float math before truncation, so a head at
      // 24000 frames at 48000 Hz gives 500 ms.
      return (long) (_audioTrack.getPlaybackHeadPosition() * 1000.0f / _audioTrack.getSampleRate());
    } catch (IllegalStateException e) {
      Log.e(LOG_TAG,"getPlayTime: ",e);
      return 0;
    }
  }

  @Override
  public State getState() {
    return _playAudioState;
  }

  /**
   * @param timeDifference
   * not implemented.
   */
  @Override public void synchronize(final long timeDifference) {
      return;
  }

  @Override
  public void pause() {
    boolean pauseSuccess = true;
    // The flag is set only by the loop or by resume(), so calling pause() before play() returns
    // here without touching the track.
    if (!_isPlaying) {
      Log.w(LOG_TAG,"pause()::Already paused");
      return;
    }
    if (_audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
      Log.w(LOG_TAG,"pause()::Audio track is NOT initialized");
      return;
    }
    try {
      // Pausing and then flushing drops the samples still buffered, so a resume starts with newly
      // written frames.
      _audioTrack.pause();
      // Flush the buffered audio
      _audioTrack.flush();
    } catch (IllegalStateException e) {
      pauseSuccess = false;
      Log.e(LOG_TAG,"pause()::Failure",e);
    }
    if (pauseSuccess){
      _isPlaying = false;
      Log.d(LOG_TAG, "pause()::Paused");
    }
  }

  @Override
  public void play() {
    // Clearing the flag before the loop is queued lets a loop started after stop() run instead of
    // exiting at its first check.
    _isStopped = false;
    if (_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
      _audioTrack.play();
    } else {
      Log.w(LOG_TAG, "play()::Audio track is NOT initialized = " + _audioTrack.getState());
    }
    _executor.execute(new Runnable() {
      @Override public void run() {
        playAudio();
      }
    });
  }

  @Override
  public void release() {
    // Sets the stop flag first, so the loop exits at its next check, and shutdown still lets an
    // already queued task run.
    stop();
    _executor.shutdown();
    if (_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
      try {
        _audioTrack.stop();
        // Flush the buffered audio
        _audioTrack.flush();
      } catch (IllegalStateException e) {
        Log.e(LOG_TAG,"release()::Failed to stop audio track",e);
      }
    }
    _audioTrack.flush();
    _audioTrack.release();
  }

  @Override
  public void resume() {
    if (_isPlaying) {
      Log.w(LOG_TAG,"resume()::Already playing");
      return;
    }
    boolean resumeSuccess = true;
    try {
      _audioTrack.play();
    } catch (IllegalStateException e) {
      resumeSuccess = false;
      Log.e(LOG_TAG,"resume()::Failure",e);
    }
    if (resumeSuccess) {
      _isPlaying = true;
      Log.d(LOG_TAG, "resume()::Resumed");
    }
  }

  private void decodeAndPlayAudio(byte[] data, long timestamp) {
    if (_audioDecoder == null) {
      return;
    }
    try {
      // An empty result means the decoder produced no PCM for this input, and nothing is written.
      byte[] decodedArray = _audioDecoder.offer(data);
      // Muted audio is still decoded but not written to the track
      if (decodedArray.length > 0 && _playAudioState != State.Mute) {
        _audioTrack.write(decodedArray, 0, decodedArray.length);
      }
    } catch (IllegalStateException|MobileSdkError e) {
      Log.e(LOG_TAG, "decodeAndPlayAudio()::Failure; aborting routine...", e);
      // A failure ends playback only through the stop flag, which the loop reads before fetching
      // the next frame.
      stop();
    }
  }

  @Override
  public void setState(final State state) {
    _playAudioState = state;
  }

  @Override
  public void stop() {
    _isStopped = true;
  }

  private void playAudio() {
    // Marks the player as playing and starts the track again, in case the track stopped between
    // play() and this thread running.
    _isPlaying = true;
    if (_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
      _audioTrack.play();
    }

    if (_audioDecoder != null) {
      // Flushing at the start of each loop drops decoder state kept from any earlier loop.
      _audioDecoder.flush();
      Log.d(LOG_TAG, "play()::Flushed decoder");
    } else {
      Log.w(LOG_TAG, "play()::Decoder is NULL");
    }


    while (!_isStopped) {
      if (!_isPlaying) {
        Log.w(LOG_TAG, "play()::Paused...");
        ThreadUtils.sleep(50);
        continue;
      }
      try {
        // A null frame is skipped and the holder is polled again at once, while a MobileSdkError
        // ends the loop but leaves _isStopped unset.
        final AudioFrame frame = _audioFrames.getNext();
        if (frame != null) {
          decodeAndPlayAudio(frame.getData(), frame.getTimestamp());
        }
      } catch (MobileSdkError e) {
        Log.e(LOG_TAG, "play()::Failure; aborting routine...", e);
        return;
      }
    }
      Log.d(LOG_TAG,"play()::Stopped");
  }
  //endregion
}
