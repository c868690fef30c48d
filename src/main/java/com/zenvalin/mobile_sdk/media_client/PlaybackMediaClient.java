/*
 * Plays recorded video from a StreamController through buffered players and lets the caller seek
 * by an offset in milliseconds from the stream start. Incoming frames arrive in
 * onVideoFrameReceived. On the first frame it picks the decoder format, creates or clears the
 * VideoFrameBuffer and starts playback, and every frame is then pushed into that buffer. jumpTo
 * stores a new offset and restarts playback. startPlayback runs on a new thread that waits under a
 * shared lock until the buffer holds data for the offset, then moves the buffers and creates the
 * video player. At end of stream the buffered interval is reported and both buffers are closed.
 */
package com.zenvalin.mobile_sdk.media_client;

import android.view.Surface;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.frame.AudioFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.frame.VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackListener;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.media.player.buffered.BufferedAudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.buffered.BufferedVideoPlayer;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

/**
 * Supports playback seek.
 * Uses {@link BufferedAudioPlayer} and {@link BufferedVideoPlayer}
 */
public class PlaybackMediaClient extends AbstractMediaClient {

    private static final String LOG_TAG = "PlaybackMediaClient";

    /**
     * Held by each startPlayback thread for its whole run, so a second seek waits for the previous
     * restart to finish instead of interleaving its stop, flush and buffer updates.
     */
    private final Object _lock = new Object();
    private VideoDecoder.VideoFormat mFrameFormat;

    private long mLastTimestamp;

    /**
     * Offset from the start of the stream (ms) at which playback should continue.
     */
    private volatile long _offsetFromStartMs;
    /**
     * Timestamp of the most recently received video frame, written after the frame is pushed and
     * returned by getBufferEndTimestampMs.
     */
    private long _bufferEndTimestampMs;

    public PlaybackMediaClient(final StreamController streamController, final Surface surface, final MediaClient.StreamListener streamListener) {
        super(streamController, surface, streamListener);
    }

    @Override
    public void initAudioFrameHolder() {
        _audioQueue = new AudioFrameBuffer();
    }

    @Override
    public void initVideoFrameHolder() {
        // Do nothing. This is controlled by incoming frames and their format.
    }

    @Override
    public long getBufferEndTimestampMs() {
        return _bufferEndTimestampMs;
    }

    @Override
    public long getCurrentTimestamp() {
        return _videoQueue != null ? ((VideoFrameBuffer) _videoQueue).getCurrentTimestamp() : 0;
    }

    /**
     * @param offsetTs offset from the start of the stream in milliseconds
     */
    @Override
    public void jumpTo(final long offsetTs) {
        setOffsetFromStart(offsetTs);
        startPlayback();
    }

    @Override
    public void onEndOfStream() {
        Log.v(LOG_TAG, "run: RECEIVED EOF! Stopping player");
        mStreamerRunnable.close();

        // The instanceof checks also skip a null queue, so an end of stream that comes before any
        // frame only closes the streamer.
        if (_videoQueue instanceof VideoFrameBuffer) {
            final VideoFrameBuffer videoFrameBuffer = (VideoFrameBuffer) _videoQueue;
            _streamListener.onIntervalReady(videoFrameBuffer.getStartingTimestamp(), videoFrameBuffer.getLastTimestamp());
            videoFrameBuffer.close();
        }

        if (_audioQueue instanceof AudioFrameBuffer) {
            final AudioFrameBuffer audioFrameBuffer = (AudioFrameBuffer) _audioQueue;
            audioFrameBuffer.close();
        }
    }

    @Override
    public void onVideoFrameReceived(final VideoFrame videoFrame) {
        if (videoFrame == null) {
            return;
        }

        _streamListener.onFrameReceived(videoFrame.getTimestamp());

        if (mVideoFormatInfo == null) {
            processWidthAndHeight(videoFrame);
        }

        // Video is set up only while the ready flag is false: the frame's class decides the
        // decoder format, and an existing buffer is cleared and reused. If the decoder fails to
        // start, this frame is dropped and the next frame tries again, because the flag stays
        // false.
        if (!_isVideoReady) {
            try {
                Log.d(LOG_TAG, String.format("Will now initialize VideoPlayer with format %s", VideoDecoder.VideoFormat.getFromClass(videoFrame)));
                mFrameFormat = VideoDecoder.VideoFormat.getFromClass(videoFrame);
                if (_videoQueue == null) {
                    _videoQueue = VideoFrameBuffer.createVideoFrameBuffer(mFrameFormat);
                } else {
                    _videoQueue.clear();
                }
                startVideoDecoder(videoFrame);
                _isVideoReady = true;
                startPlayback();
            } catch (MobileSdkError error) {
                return;
            }
        }
        // Frames are buffered even while the playback thread is still waiting, and this is what
        // eventually ends its buffering loop.
        pushVideoFrameToBuffer(videoFrame);
        _streamListener.onBufferTimeChanged(videoFrame.getTimestamp());
        _bufferEndTimestampMs = videoFrame.getTimestamp();
    }

    /**
     * Instantiates media player for audio playback
     *
     * @see BufferedAudioPlayer
     */
    @Override
    public void startAudioPlayer(@NonNull final AudioFormatInfo audioFormatInfo) {
        if (_audioPlayer != null) {
            _audioPlayer.release();
            Log.w(LOG_TAG, "startAudioPlayer()::Released previous one");
        }
        _audioPlayer = new BufferedAudioPlayer((AudioFrameBuffer) _audioQueue, audioFormatInfo, _audioDecoder, _streamListener);
        Log.d(LOG_TAG, "startAudioPlayer()::Instantiated BufferedAudioPlayer");
    }

    /**
     * Start media player for video playback
     *
     * @see BufferedVideoPlayer
     */
    @Override
    public void startVideoPlayer() {
        // Does nothing if the client is terminated or video has not been set up yet.
        final boolean isReconnectNeeded = (_isTerminated || !_isVideoReady);
        if (isReconnectNeeded) {
            return;
        }

        Log.d(LOG_TAG, "startVideoPlayer()::");
        final PlaybackListener playbackListener = new PlaybackListener() {
            @Override
            public void onStateChange(PlaybackState state) {
                setPlaybackState(state);
            }
        };
        // The player starts from the current offset, and its state changes are forwarded to
        // setPlaybackState.
        _videoPlayer = new BufferedVideoPlayer(_videoDecoder, (VideoFrameBuffer) _videoQueue, playbackListener, _offsetFromStartMs, _streamListener);
        _videoPlayer.play();
    }

    @Override
    public void setSpeedRate(float speedRate) {
        // not supported in playback mode
    }

    @Override
    public void stepBy(int frameCount) {
        // not supported in playback mode
    }

    /**
     * 1. Determine whether we have all video frames within buffer
     * 2.a) If yes, then execute whole startPlayback() routine
     * 2.b) If not, then go back to step 1.
     * <p>
     * 3. Re-start buffers and actual playback (VideoPlayer instance)
     */
    private void startPlayback() {
        // Runs on a fresh thread because the wait below can last indefinitely. Blocking inside
        // onVideoFrameReceived would stop the very frames that end the wait from being pushed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    setPlaybackState(PlaybackState.Buffering);
                    stopPlayers();
                    flushDecoders();
                    // Polls every 50 ms until the buffer covers the offset, and gives up without
                    // creating a player if the client is terminated meanwhile.
                    while (isBufferingNeeded()) { // Step 1
                        if (_isTerminated) {
                            return;
                        }
                        ThreadUtils.sleep(50);
                    }
                    // Step 2a. is carried below:
                    updateBuffers();
                    initVideoPlayer();
                }
            }
        }).start();
    }

    private boolean isBufferingNeeded() {
        final boolean isVideoNotReady = (_videoQueue == null) || !((VideoFrameBuffer) _videoQueue).isBufferReady(_offsetFromStartMs);
        return isVideoNotReady;
    }

    private void setOffsetFromStart(long offsetFromStartMs) {
        Log.d(LOG_TAG, "setOffsetFromStart()::Offset (ms) = " + offsetFromStartMs);
        // The field is volatile because startPlayback's thread reads it. The buffers are moved
        // here at once and moved again after buffering ends.
        _offsetFromStartMs = offsetFromStartMs;
        updateBuffers();
    }

    /**
     * Moves the ready buffers to the current offset, counted from their starting timestamps.
     */
    private void updateBuffers() {
        // Offsets are relative, so each buffer's own starting timestamp is added: with an offset
        // of 5000 ms and a start of 1000000, the video buffer is set to 1005000. A buffer is moved
        // only once its ready flag is set.
        if (_isVideoReady) {
            ((VideoFrameBuffer) _videoQueue).setTimestamp(_offsetFromStartMs + ((VideoFrameBuffer) _videoQueue).getStartingTimestamp());
        }

        if (_isAudioReady) {
            ((AudioFrameBuffer) _audioQueue).setTimestamp(_offsetFromStartMs + ((AudioFrameBuffer) _audioQueue).getStartingTimestamp());
        }
    }
}
