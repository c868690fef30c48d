/*
 * Live playback client. Each video frame from the streamer thread reaches onVideoFrameReceived.
 * The first frames lazily create the queue holder, the format info, the decoder and the player,
 * and every frame is then enqueued. Audio goes through the base class, where the LiveAudioPlayer
 * created here waits for the video to start before it plays. Pausing also flushes the decoders,
 * empties both queues and pauses the streamer, so a resume starts from fresh live data. Seeking,
 * speed and stepping do nothing, and both timestamps are always 0.
 */
package com.zenvalin.mobile_sdk.media_client;

import android.view.Surface;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.frame.AudioQueueFrameHolder;
import com.zenvalin.mobile_sdk.media_client.media.frame.VideoQueueFrameHolder;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackListener;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.media.player.live.LiveAudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.live.LiveVideoPlayer;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

public class LiveMediaClient extends AbstractMediaClient {

    private static final String TAG = "V3_" + LiveMediaClient.class.getSimpleName();


    public LiveMediaClient(StreamController controller, Surface surface, StreamListener listener) {

        super(controller, surface, listener);
    }

    @Override
    public long getBufferEndTimestampMs() {
        return 0;
    }

    @Override
    public long getCurrentTimestamp() {
        return 0;
    }

    @Override
    public void initAudioFrameHolder() {

        Log.d(TAG, "initAudioFrameHolder()::");
        this._audioQueue = new AudioQueueFrameHolder();
    }

    @Override
    public void initVideoFrameHolder() {

        Log.d(TAG, "initVideoFrameHolder()::");
        this._videoQueue = new VideoQueueFrameHolder();
    }

    @Override
    public void jumpTo(final long mDifferenceFromStartMs) {
    }

    /**
     * Notifies the UI about the end of stream, then stops and releases the client
     */
    @Override
    public void onEndOfStream() {

        Log.d(TAG, "onEndOfStream()::");

        // The error is reported first. Then stop flushes the decoders and clears the queues, and
        // release frees the decoders and drops the streamer reference.
        _streamListener.onError(MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.END_OF_STREAM.getDescription()));

        stop();
        release();
    }

    /**
     * Called from the StreamerRunnable and receives a video frame
     * Initializes the video queue, the format info, the decoder and the player on first use,
     * then pushes the frame into the @_videoQueue
     *
     * @param videoFrame - The received video frame
     */
    @Override
    public void onVideoFrameReceived(final VideoFrame videoFrame) {

        if (videoFrame == null) {
            Log.w(TAG, "onVideoFrameReceived()::Frame is NULL");
            return;
        }

        // The queue must exist before startVideoPlayer hands _videoQueue to the LiveVideoPlayer it
        // creates.
        if (this._videoQueue == null) {
            initVideoFrameHolder();
        }

        _streamListener.onFrameReceived(videoFrame.getTimestamp());

        // For H264 the format info stays null until at least one SPS and one PPS frame have been
        // seen, so every earlier frame passes through here.
        if (mVideoFormatInfo == null) {
            processWidthAndHeight(videoFrame);
        }

        if (!_isVideoReady) {
            Log.d(TAG, "onVideoFrameReceived()::About to initialize VideoPlayer with format " + VideoDecoder.VideoFormat.getFromClass(videoFrame));

            // The decoder is created before initVideoPlayer because startVideoPlayer passes
            // _videoDecoder to the player. The ready flag is set first so that the sync handler
            // can start once audio is ready too.
            startVideoDecoder(videoFrame);

            _isVideoReady = true;

            initVideoPlayer();
        }

        // The frame that triggered the initialization is enqueued too.
        pushVideoFrameToBuffer(videoFrame);
    }

    @Override
    public void pause() {

        super.pause();

        // Frames decoded or queued before the pause are dropped here, so they are not played when
        // playback resumes.
        flushDecoders();
        clearBuffers();

        if (mStreamerRunnable != null) {
            mStreamerRunnable.pause();
        }
    }

    @Override
    public void resume() {

        // super.resume sets the playing flag before the streamer resumes. Otherwise the first
        // audio frames after resuming would be ignored as paused.
        super.resume();

        if (mStreamerRunnable != null) {
            mStreamerRunnable.resume();
        }
    }

    @Override
    public void setSpeedRate(float speedRate) {
    }

    @Override
    public void startAudioPlayer(@NonNull final AudioFormatInfo formatInfo) {

        Log.d(TAG, "startAudioPlayer()::");

        if (_audioPlayer != null) {
            _audioPlayer.release();
            Log.i(TAG, "startAudioPlayer()::Released previous one");
        }

        // This only logs the problem, and the player below is still built with the decoder as it
        // is.
        if (_audioDecoder == null) {
            Log.e(TAG, "startAudioPlayer()::Audio decoder is NULL");
        }

        // Because the player is a LiveAudioPlayer, the base startAudioPlayer() waits for the video
        // play time to become nonzero before playing audio.
        _audioPlayer = new LiveAudioPlayer(_audioQueue, formatInfo, _audioDecoder, _streamListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startVideoPlayer() {

        Log.d(TAG, "startVideoPlayer()::");

        if (_isTerminated) {
            Log.w(TAG, "startVideoPlayer()::Already released");
            return;
        }

        // setPlaybackState notifies the listener only when the state changes, and an Error state
        // is also reported as a decoder error.
        PlaybackListener listener = new PlaybackListener() {
            @Override
            public void onStateChange(PlaybackState newState) {
                setPlaybackState(newState);

                if (newState == PlaybackState.Error) {
                    _streamListener.onError(MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.DECODER_ERROR.getDescription()));
                }
            }
        };

        _videoPlayer = new LiveVideoPlayer(_videoDecoder, _videoQueue, listener, _streamListener);
        _videoPlayer.play();
    }

    @Override
    public void stepBy(int i) {
    }
}
