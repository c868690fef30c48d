package com.zenvalin.mobile_sdk.media_client;

import android.view.Surface;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.StreamerRunnable;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioDecoder;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.frame.IFrameHolder;
import com.zenvalin.mobile_sdk.media_client.media.player.AudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.media.player.SynchronizationHandler;
import com.zenvalin.mobile_sdk.media_client.media.player.VideoPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.live.LiveAudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.sync.PlaybackSynchronizationHandler;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.h264.H264VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.mpeg4.Mpeg4VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base client that gets frames from a StreamerRunnable and builds the frame queues, decoders,
 * players and sync handler lazily on the first frames. Subclasses pick the queue and player types.
 */
public abstract class AbstractMediaClient implements MediaClient, StreamerRunnable.FrameListener {

    private static final String TAG = "V3_" + AbstractMediaClient.class.getSimpleName();

    public volatile StreamerRunnable mStreamerRunnable;
    public VideoFormatInfo mVideoFormatInfo;


    /**
     * Volatile because the frame callbacks set it and other threads, such as the sync handler and
     * players, read it.
     */
    public volatile VideoDecoder _videoDecoder = null;


    /**
     * SPS and PPS frames build up here and are never cleared in this class, so they persist across
     * stop() and play().
     */
    private List<H264Frame> _spsFrames = new ArrayList<>();
    private List<H264Frame> _ppsFrames = new ArrayList<>();

    public volatile IFrameHolder<VideoFrame, EfficientVideoFrame> _videoQueue;
    public volatile IFrameHolder<AudioFrame, AudioFrame> _audioQueue;
    public volatile AudioDecoder _audioDecoder = null;

    public volatile AudioPlayer _audioPlayer;
    public volatile VideoPlayer _videoPlayer;

    private StreamController _streamController;

    private volatile SynchronizationHandler _synchronizationHandler;

    private volatile Surface _surface;
    public final StreamListener _streamListener;

    private volatile PlaybackState _playbackState = PlaybackState.Off;

    public volatile boolean _isVideoReady = false;
    public volatile boolean _isAudioReady = false;
    public volatile boolean _isTerminated = false;

    /**
     * Gates incoming audio frames and the delayed live audio start. This is separate from
     * _playbackState, which follows the video player's reported state.
     */
    private final AtomicBoolean _isPlaying = new AtomicBoolean();


    /**
     * A Java Thread can be started only once. play() checks isAlive() so it does not call start()
     * a second time while this thread runs.
     */
    private volatile Thread _pullVideoAudioThread;

    public AbstractMediaClient(StreamController controller, Surface surface, StreamListener listener) {

        this._streamListener = listener;
        this._surface = surface;
        initStreamDependentComponents(controller);
    }


    /**
     * Creates the streamer runnable for the given controller
     * and the thread which pulls video and audio frames from it
     *
     * @param controller - Wrapper object over the given protocol API
     */
    private void initStreamDependentComponents(final StreamController controller) {

        this._streamController = controller;
        mStreamerRunnable = new StreamerRunnable(controller, this._streamListener);
        mStreamerRunnable.addFrameListener(this);
        // The thread is only created here; play() starts it.
        _pullVideoAudioThread = new Thread(mStreamerRunnable);

    }

    /**
     * Clears both Audio and Video buffers (if exist)
     */
    public void clearBuffers() {

        if (_videoQueue != null) {
            _videoQueue.clear();
        }

        if (_audioQueue != null) {
            _audioQueue.clear();
        }
    }

    /**
     * Flushes both Audio and Video Decoders (if exist)
     */
    public void flushDecoders() {

        flushVideoDecoder();
        flushAudioDecoder();
    }

    /**
     * @return - The current playback state
     */
    public PlaybackState getPlaybackState() {
        return _playbackState;
    }

    /**
     * Restarts the video player and the synchronization handler
     */
    public synchronized void initVideoPlayer() {

        // The old player is stopped before the decoder is flushed, so nothing reads the decoder
        // during the flush. The sync handler starts only if audio is also ready.
        stopVideoPlayer();

        flushVideoDecoder();

        startVideoPlayer();
        startSynchronizationHandler();
        Log.v(TAG, "initVideoPlayer()::Video routine started");
    }

    /**
     * Initializes the audio frame queue according to the actual type
     */
    public abstract void initAudioFrameHolder();

    /**
     * Initializes the video frame queue according to the actual type
     */
    public abstract void initVideoFrameHolder();

    /**
     * Mutes or un-mutes audio according to the given flag
     *
     * @param mute - Whether to mute the audio or not
     */
    @Override
    public void muteAudio(boolean mute) {

        if (_audioPlayer != null) {
            Log.d(TAG, "muteAudio()::Mute = " + mute);
            _audioPlayer.setState(mute ? AudioPlayer.State.Mute : AudioPlayer.State.On);
        } else {
            Log.e(TAG, "muteAudio()::Audio player is NULL");
        }
    }

    /**
     * Called from the StreamerRunnable and receives an audio frame
     * Ignored while paused. Initializes the audio queue and player on first use,
     * pushes the frame to the @_audioQueue and starts the sync handler if it isn't working
     *
     * @param frame - The received audio frame
     */
    @Override
    public void onAudioFrameReceived(final AudioFrame frame) {

        // Checked first so that frames arriving while paused are dropped before they trigger any
        // lazy initialization.
        if (!_isPlaying.get()) {
            Log.w(TAG, "onAudioFrameReceived()::Ignoring frame because paused");
            return;
        }

        if (frame == null) {
            Log.w(TAG, "onAudioFrameReceived()::Frame is NULL");
            return;
        }

        // The queue must exist before initAudioPlayer(), because subclasses pass _audioQueue to
        // the player they create.
        if (_audioQueue == null) {
            initAudioFrameHolder();
            Log.d(TAG, "onAudioFrameReceived()::Initialized frame queue");
        }

        // _isAudioReady stays false when the format is null or init throws. Setup is then retried
        // on every following frame.
        if (!_isAudioReady) {
            initAudioPlayer();
            Log.d(TAG, "onAudioFrameReceived()::Initialized audio player");
        }

        // The frame is queued even if audio setup failed above.
        pushAudioFrameToBuffer(frame);

        // Restarts a handler that is no longer working, for example one stopped by a previous
        // pause.
        if (_synchronizationHandler != null && !_synchronizationHandler.isWorking()) {
            _synchronizationHandler.start();
            Log.d(TAG, "onAudioFrameReceived()::Started sync handler");
        }
    }

    /**
     * Forwards the ready interval <fromTime, toTime> to the stream listener
     *
     * @param fromTime - From Time in Milliseconds
     * @param toTime   - To Time in Milliseconds
     */
    @Override
    public void onIntervalReady(long fromTime, long toTime) {
        _streamListener.onIntervalReady(fromTime, toTime);
    }


    /**
     * Stops the synchronization handler and pauses the video and audio players (if exist)
     */
    @Override
    public void pause() {

        // Cleared first so that frame callbacks arriving during the pause are dropped at once.
        _isPlaying.set(false);
        stopSynchronizationHandler();

        if (_videoPlayer != null) {
            _videoPlayer.pause();

            Log.d(TAG, "pause()::Video player paused");
        }

        if (_audioPlayer != null) {
            _audioPlayer.pause();

            Log.d(TAG, "pause()::Audio player paused");
        }
    }

    /**
     * Starts the thread pulling video and audio frames from the streamer
     * If the thread is already running, resumes when paused, otherwise logs that and exits
     */
    @Override
    public void play() {

        // The thread being alive means play() already ran, so this call becomes a resume or a
        // no-op.
        if (_pullVideoAudioThread.isAlive()) {
            if (!_isPlaying.get()) {
                resume();
            } else {
                Log.w(TAG, "play()::Already playing");
            }
            return;
        }

        // A finished thread cannot be started again, so a new one is created for the same
        // streamer.
        if (_pullVideoAudioThread.getState() == Thread.State.TERMINATED) {
            _pullVideoAudioThread = new Thread(mStreamerRunnable);
        }

        // Set before start() so the first frames delivered by the new thread are not dropped as
        // paused.
        _isPlaying.set(true);

        Log.d(TAG, "play()::About to start playing routine");
        _pullVideoAudioThread.start();
    }

    /**
     * Builds the video format info: collects SPS and PPS frames for H264,
     * takes width and height from the frame for MPEG4
     *
     * @param videoFrame - The received video frame
     */
    public void processWidthAndHeight(VideoFrame videoFrame) {

        // For H264 the format is complete only after at least one SPS and one PPS; each list keeps
        // every one seen until then. MPEG4 takes its size from any frame.
        if (videoFrame.getVideoMode().equals(VideoMode.H264)) {

            H264Frame frame = (H264Frame) videoFrame;

            H264Frame.NalUnitType nalUnitType = frame.getNalUnitType();

            if (nalUnitType.equals(H264Frame.NalUnitType.SPS)) {
                Log.d(TAG, "processWidthAndHeight()::SPS NAL Unit");
                _spsFrames.add(frame);
            }

            if (nalUnitType.equals(H264Frame.NalUnitType.PPS)) {
                Log.d(TAG, "processWidthAndHeight()::PPS NAL Unit");
                _ppsFrames.add(frame);
            }

            if (_spsFrames.size() > 0 && _ppsFrames.size() > 0) {
                mVideoFormatInfo = new H264VideoFormatInfo(0, _spsFrames, _ppsFrames);
            }

        } else if (videoFrame.getVideoMode().equals(VideoMode.MPEG4)) {

            mVideoFormatInfo = new Mpeg4VideoFormatInfo(videoFrame.getWidth(), videoFrame.getHeight());
        }
    }

    /**
     * Enqueues the given audio frame
     *
     * @param videoFrame - the new audio frame received from the protocol
     */
    public void pushAudioFrameToBuffer(@NonNull final AudioFrame videoFrame) {
        // No null check. _audioQueue must already exist, which onAudioFrameReceived ensures by
        // calling initAudioFrameHolder() first.
        this._audioQueue.push(videoFrame);
    }

    /**
     * Enqueues the given frame
     *
     * @param videoFrame - the new video frame received from the protocol
     * @return - True if the frame is pushed to the buffer. False if the frame is NULL
     */
    public boolean pushVideoFrameToBuffer(VideoFrame videoFrame) {

        if (videoFrame == null) {
            Log.w(TAG, "pushVideoFrameToBuffer()::Frame is NULL");
            return false;
        }

        // _videoQueue must be initialized before this call, or push throws NullPointerException.
        this._videoQueue.push(videoFrame);

        return true;
    }

    /**
     * Marks the client as terminated, stops the players, releases the decoders
     * and closes the streamer runnable
     */
    @Override
    public void release() {

        // Set first so startVideoPlayer(), startAudioPlayer() and the live-audio wait loop all
        // bail out during teardown.
        _isTerminated = true;

        stopPlayers();

        releaseDecoders();

        if (mStreamerRunnable != null) {
            mStreamerRunnable.close();
            // Cleared after close, unlike stop(), so a released client has no streamer to restart.
            mStreamerRunnable = null;
            Log.d(TAG, "stop()::Streamer runnable released");
        }
    }

    /**
     * Resumes the video and audio players (if exist) and restarts the synchronization handler
     */
    @Override
    public void resume() {

        _isPlaying.set(true);

        if (_videoPlayer != null) {
            _videoPlayer.resume();

            Log.d(TAG, "resume()::Video player resumed");
        }

        if (_audioPlayer != null) {
            _audioPlayer.resume();

            Log.d(TAG, "resume()::Audio player resumed");
        }

        startSynchronizationHandler();
    }

    /**
     * Sets new playback state value.
     * Notifies the UI by the listener, if state is different than current one
     *
     * @param newState - The state to set to
     */
    public void setPlaybackState(PlaybackState newState) {

        // Listeners hear only real changes; setting the same state twice sends one callback.
        if (newState != this._playbackState) {
            Log.d(TAG, "setPlaybackState()::New state: " + newState.name());
            this._playbackState = newState;
            _streamListener.onPlaybackStateChange(newState);
        }
    }

    /**
     * Creates and initializes the audio player appropriately
     *
     * @param formatInfo - The stream's audio format
     */
    public abstract void startAudioPlayer(@NonNull AudioFormatInfo formatInfo);

    /**
     * Starts the player by calling @{@link AudioPlayer#play()}
     * A live audio player is started only after the video player began playing
     */
    public void startAudioPlayer() {

        if (_isTerminated) {
            Log.w(TAG, "startAudioPlayer()::Already terminated");
            return;
        }

        // Live audio starts on a background thread once video has begun, so audio does not play
        // ahead of the picture.
        if (_audioPlayer instanceof LiveAudioPlayer) {
            startLiveAudioPlayer();
        } else {
            _audioPlayer.play();
        }

        Log.d(TAG, "startAudioPlayer()::Audio player started");
    }

    /**
     * Initing the sync handler, for correct display of video and audio,
     * once both of them are ready
     */
    public void startSynchronizationHandler() {

        // The handler needs both players. Any earlier handler is stopped first so only one runs,
        // and each call starts a new thread.
        if (_isAudioReady && _isVideoReady) {

            if (_synchronizationHandler != null) {
                _synchronizationHandler.stop();
                Log.d(TAG, "startSynchronizationHandler()::Stopped previous sunc handler");
            }

            _synchronizationHandler = new PlaybackSynchronizationHandler(_videoPlayer, _audioPlayer);
            new Thread(_synchronizationHandler, "PlaybackSynchronizationHandler Thread").start();
        }
    }


    /**
     * Creates and play a video player
     * based on actual type of playback
     */
    public abstract void startVideoPlayer();

    /**
     * Initializes the decoder according to the format of the given frame
     * On failure, stops the client
     *
     * @param videoFrame - The frame which represents the given video format
     */
    public synchronized void startVideoDecoder(VideoFrame videoFrame) {

        // The previous decoder is flushed and released before a new one is created for the same
        // surface.
        if (_videoDecoder != null) {
            _videoDecoder.flush();
            _videoDecoder.release();
            _videoDecoder = null;
            Log.d(TAG, "startVideoDecoder()::Released previous decoder");
        }

        try {
            // Fixed size passed on every call; mVideoFormatInfo is not used here, and the stream
            // settings come from getStreamConfig().
            int VIDEO_WIDTH = 1920;
            int VIDEO_HEIGHT = 1080;

            _videoDecoder = VideoDecoder.createDecoder(VideoDecoder.VideoFormat.getFromClass(videoFrame), VIDEO_WIDTH, VIDEO_HEIGHT, _surface);
            _videoDecoder.configure(_streamController.getStreamConfig());

            Log.d(TAG, "startVideoDecoder()::Decoder initialized");

        } catch (MobileSdkError | IOException configurationError) {
            Log.e(TAG, "Failed to start Video decoder: " + configurationError.getMessage(), configurationError);
            // On failure the whole playback routine is stopped through stop().
            stop();
        }
    }

    /**
     * Stop the Playing routine by stopping Players and closing the Streamer
     * Doesn't release the Media client completely because it can be reused after playing starts again
     */
    @Override
    public void stop() {

        // Order: gate frames, stop syncing, pause then stop players, flush decoders, then drop
        // queued frames. The streamer is closed but kept, so the client can be reused.
        _isPlaying.set(false);
        stopSynchronizationHandler();

        // A pause failure is only logged, so stopping still goes on.
        pauseAudioPlayer();

        stopPlayers();
        flushDecoders();
        clearBuffers();

        if (mStreamerRunnable != null) {
            mStreamerRunnable.close();
        }
    }

    /**
     * Stops the video and audio players (if exist)
     */
    public void stopPlayers() {

        stopVideoPlayer();
        stopAudioPlayer();
    }

    private void flushAudioDecoder() {

        if (_audioDecoder != null) {
            _audioDecoder.flush();
        }
    }

    private void flushVideoDecoder() {

        if (_videoDecoder != null) {
            _videoDecoder.flush();
        }
    }

    private void initAudioPlayer() {

        AudioFormatInfo format = _streamController.getAudioFormatInfo();

        if (format == null) {
            Log.e(TAG, "initAudioPlayer()::Audio format info is NULL");
            return;
        }

        try {
            startAudioDecoder(format);
            startAudioPlayer(format);

            _isAudioReady = true;

            startSynchronizationHandler();
            startAudioPlayer();

        } catch (MobileSdkError e) {
            Log.e(TAG, "Couldn't initialize audio components: ", e);
        }
    }

    /**
     * Pauses the audio player (if exists), logging a failure
     */
    private void pauseAudioPlayer() {

        if (_audioPlayer != null) {
            try {
                _audioPlayer.pause();
                Log.d(TAG, "pauseAudioPlayer()::Paused");

            } catch (IllegalStateException ise) {
                Log.e(TAG, "Failed to pause Audio player: " + ise.getMessage());
            }
        }
    }

    /**
     * Releases the Video decoder first, than the audio one
     */
    private void releaseDecoders() {

        if (_videoDecoder != null) {
            _videoDecoder.flush();
            _videoDecoder.release();

            Log.d(TAG, "releaseDecoders()::Video decoder released");
        }

        if (_audioDecoder != null) {
            _audioDecoder.release();
            _audioDecoder = null;

            Log.d(TAG, "releaseDecoders()::Audio decoder released");
        }

        // Stopped only when still working.
        if (_synchronizationHandler != null && _synchronizationHandler.isWorking()) {
            _synchronizationHandler.stop();
        }
    }

    private void startAudioDecoder(AudioFormatInfo format) throws MobileSdkError {

        // The previous decoder is released before a new one is created from the format.
        if (_audioDecoder != null) {
            _audioDecoder.release();
            _audioDecoder = null;
            Log.d(TAG, "startAudioDecoder()::Released previous one");
        }

        try {
            _audioDecoder = AudioDecoder.getDecoder(format);
            _audioDecoder.init();
            Log.d(TAG, "startAudioDecoder()::Format = " + format.toString());

        } catch (IllegalStateException ise) {
            Log.e(TAG, "Failed to init Audio decoder", ise);
            // The IllegalStateException is turned into a MobileSdkError so the catch in
            // initAudioPlayer handles it.
            throw MobileSdkErrorFactory.getErrorByCode(4);
        }
    }

    private void startLiveAudioPlayer() {

        // Waits until the video player starts playing before starting the audio
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 50 ms until video play time is non-zero, the player is gone or the
                // client is terminated. If _videoPlayer is null, audio starts without waiting.
                while (_videoPlayer != null
                        && (_videoPlayer.getPlayTime() == 0)
                        && !_isTerminated) {
                    ThreadUtils.sleep(50);
                }

                // Checked again because pause(), stop() or release() may have happened while
                // waiting.
                if (!_isTerminated && _isPlaying.get()) {
                    _audioPlayer.play();
                }
            }
        }).start();
    }

    private void stopAudioPlayer() {

        if (_audioPlayer != null) {
            _audioPlayer.stop();
        }
    }

    /**
     * Stops the handler if is created
     */
    private void stopSynchronizationHandler() {

        if (_synchronizationHandler != null) {
            _synchronizationHandler.stop();
            Log.d(TAG, "stopSynchronizationHandler()::Stopped");
        }
    }

    private void stopVideoPlayer() {

        if (_videoPlayer != null) {
            _videoPlayer.stop();
        }
    }
}
