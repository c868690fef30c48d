package com.zenvalin.mobile_sdk.streamer;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.api.server.ServerClientImpl;
import com.zenvalin.mobile_sdk.api.server.api.ServerServiceApi;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.input.audio.AudioInputClient;
import com.zenvalin.mobile_sdk.input.audio.codec.G711ALawCodec;
import com.zenvalin.mobile_sdk.input.audio.codec.G711Codec;
import com.zenvalin.mobile_sdk.input.audio.codec.G711ULawCodec;
import com.zenvalin.mobile_sdk.input.audio.state.StateListener;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.MediaClientBuilder;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.network_provider.environment.Environments;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProtocol;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Wraps one MediaClient for video and one optional AudioInputClient for pushing audio. Call
 * setProvider before setStreamerItem: the item is built with the provider and HTTP flag current at
 * that moment, and its preparation uses the server API that setProvider creates.
 */
public class CameraStreamer implements AccessTokenProtocol {

    private static final String        TAG                                 = "CameraStreamer";
    private static final String        FAILED_TO_INITIALIZE_MEDIA_CLIENT   = "Failed to initialize MediaClient: ";
    private static final SimpleDateFormat SEEK_TO_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    public static final float NATURAL_SPEED_RATE = 1f;
    public static final float PAUSE_SPEED_RATE = 0f;

    /**
     * Represents current playback state of the CameraStreamer
     */
    public enum CameraStreamerPlaybackState {
        /**
         * Playback is currently paused
         */
        Paused,
        /**
         * Play position can't advance because data is missing
         */
        Buffering,
        /**
         * Playback is actively playing
         */
        Playing,
        /**
         * Playback has reached the end of media
         */
        Ended
    }

    /**
     * Represents the current status of the CameraStreamer
     */
    public enum CameraStreamerStatus {
        /**
         * The player is not currently streaming video
         */
        Unknown,
        /**
         * Can be used to stream video
         */
        ReadyToPlay,
        /**
         * Failed to setup a streaming session
         */
        Failed
    }

    /**
     * Represents how video should be rendered
     */
    public enum CameraStreamerRenderMode {
        FillBounds, /* Video fills out entire render surface */
        AspectFit,  /* Video is fit to the bounds of render surface. Aspect ratio is preserved, the Surface may have a matte */
        AspectFill  /* Video is fit to the bounds of render surface with aspect ratio preserved. Video may be cropped on one axis. */
    }

    /**
     * Represents the current audio streaming state.
     */
    public enum CameraStreamerAudioStreamingState {
        /**
         * Not streaming audio
         */
        NotStreaming,
        /**
         * Preparing to stream audio
         */
        Preparing,
        /**
         * Streaming audio
         */
        Streaming
    }

    /**
     * Null means no item is loaded. Audio methods then return early, and initMediaClient throws
     * IllegalStateException.
     */
    private StreamerItemDecorator                   _streamerItemDecorator;
    private AccessTokenProvider                     _accessTokenProvider;
    private ServerServiceApi                        _serverApi;

    private MediaClient                             _mediaClient;
    private CameraStreamerStatus                    _status                             = CameraStreamerStatus.Unknown;
    private CameraStreamerPlaybackState             _playbackState                      = CameraStreamerPlaybackState.Paused;
    private CameraStreamerRenderMode                _renderMode                         = CameraStreamerRenderMode.FillBounds;
    private CameraStreamerListener                  _cameraStreamerListener;
    private CameraStreamerAudioStreamingState       _audioStreamingState                = CameraStreamerAudioStreamingState.NotStreaming;
    private MobileSdkError                          _failureReason;

    private AudioInputClient                        _audioInputClient;
    private MobileSdkError                          _audioNotStreamingReason;

    /**
     * Holds a seek requested before ReadyToPlay, in milliseconds. For example, seekTo(30) stores
     * 30000, and onStreamerItemReady later seeks to 30000 / 1000 = 30 s.
     */
    private long                                    _initialOffsetMs                    = 0;
    private float                                   _rate                               = NATURAL_SPEED_RATE;
    /**
     * Written only by setRate while not ready. It is true only for a rate above 0, so a pending
     * negative rate does not start playback.
     */
    private boolean                                 _autoPlayOnReady;
    private boolean                                 _audioMuted                         = false;
    /**
     * Read only when a StreamerItemDecorator is created, so a later setProvider call does not
     * change an item that is already loaded.
     */
    private boolean                                 _useHttp;

    /**
     * Guards _mediaClient, which is created on the io thread during preparation and used or
     * released from caller threads. _status and the other fields are not guarded by it.
     */
    private final Object                            _mediaClientLock                    = new Object();
    private final CompositeDisposable               _compositeDisposable                = new CompositeDisposable();

    /**
     * Maps MediaClient events onto this streamer's state. The frame, interval and buffer callbacks
     * only log.
     */
    private MediaClient.StreamListener _mediaClientListener = new MediaClient.StreamListener() {
        @Override
        public void onVideoFrameReceived(byte[] videoData, long sampleTimeInUs,
                                         int width, int height, int stride, int slice) {
            Log.v(TAG, "onVideoFrameReceived()::" + sampleTimeInUs + "::" + width + "::" + height);
        }

        @Override
        public void onError(MobileSdkError error) {
            Log.e(TAG, "onError()::" + error.getCode());
            // Status is reported before playback state, so a listener sees Failed before it sees
            // Paused or Ended.
            _status                 = CameraStreamerStatus.Failed;
            _failureReason          = error;

            notifyStatusChanged();

            _playbackState          = CameraStreamerPlaybackState.Paused;
            // Indication of an event of player disconnecting
            if (error.getCode() == 6) {
                Log.e(TAG, "trying to read after disconnect");
                _playbackState = CameraStreamerPlaybackState.Ended;
            }

            notifyPlaybackStateChanged();
        }

        @Override
        public void onFrameReceived(long timestampInUs) {
            Log.v(TAG, "onFrameReceived():: " + timestampInUs);
        }

        @Override
        public void onIntervalReady(long startTimestampUs, long endTimestampUs) {
            Log.v(TAG, "onIntervalReady()::" + startTimestampUs + " - " + endTimestampUs);
        }

        @Override
        public void onPlaybackStateChange(PlaybackState state) {
            // Every case ends with a playback notification. Error also sets status Failed with
            // code 1 and notifies that first.
            switch (state) {
                case Off: {
                    _playbackState = CameraStreamerPlaybackState.Paused;
                    break;
                }
                case Buffering: {
                    _playbackState = CameraStreamerPlaybackState.Buffering;
                    break;
                }
                case Playing: {
                    _playbackState = CameraStreamerPlaybackState.Playing;
                    break;
                }
                case Paused: {
                    _playbackState = CameraStreamerPlaybackState.Paused;
                    break;
                }
                case Ended: {
                    _playbackState = CameraStreamerPlaybackState.Ended;
                    break;
                }
                case Error: {
                    _status                 = CameraStreamerStatus.Failed;
                    _failureReason          = MobileSdkErrorFactory.getErrorByCode(1,
                            "Internal components could not be used for playback");
                    notifyStatusChanged();

                    _playbackState          = CameraStreamerPlaybackState.Paused;

                    break;
                }
            }

            notifyPlaybackStateChanged();
        }

        @Override
        public void onBufferTimeChanged(long bufferTime) {
            Log.v(TAG, "onBufferTimeChanged()::" + bufferTime);
        }
    };

    // Audio client state codes: 0 means streaming, 1 and 2 mean not streaming
    private StateListener _audioClientStateListener = state -> {
        // Any other code leaves the state as it was but still notifies the listener.
        switch (state) {
            case 0: {
                _audioStreamingState = CameraStreamerAudioStreamingState.Streaming;
                break;
            }
            case 1:
            case 2: {
                _audioStreamingState = CameraStreamerAudioStreamingState.NotStreaming;
                break;
            }
        }
        notifyAudioStreamingStateChanged();
    };

    private final Surface _surface;
    private final Context _context;

    /**
     * Constructs a CameraStreamer.
     *
     * @param context              Context
     * @param surface              Object on which video will be displayed
     */
    public CameraStreamer(@NonNull Context context, @NonNull Surface surface) {
        _context = context;
        _surface = surface;
    }

    /**
     * Notifies all listeners of the fact audio streaming state has changed. If audio is not
     * supported the reason indicates the reason. This method does nothing when currently active
     * listener is null.
     */
    private void notifyAudioStreamingStateChanged() {
        Log.i(TAG, "notifyAudioStreamingStateChanged()::New state=" + _audioStreamingState.name());
        CameraStreamerListener listener = getCameraStreamerListener();
        if (listener != null) {
            listener.onAudioStreamingStateChanged(_audioStreamingState);
        }
    }

    /**
     * Notifies all listeners of the fact playback state has changed. This method does nothing when currently active listener is null.
     */
    private void notifyPlaybackStateChanged() {
        Log.i(TAG, "notifyPlaybackStateChanged()::New state=" + _playbackState.name());
        CameraStreamerListener listener = getCameraStreamerListener();
        if (listener != null) {
            listener.onPlaybackStateChanged(_playbackState);
        }
    }

    /**
     * Notifies all listeners of the fact status has changed. This method does nothing when currently active listener is null.
     */
    private void notifyStatusChanged() {
        Log.i(TAG, "notifyStatusChanged()::New status=" + _status.name());
        CameraStreamerListener listener = getCameraStreamerListener();
        if (listener != null) {
            listener.onStatusChanged(_status);
        }
    }

    /**
     * Checks if access token provider and access token are available and OK.
     *
     * @throws IllegalStateException when access token provider is not initialised.
     * @throws IllegalArgumentException when access token is not valid (null or empty string).
     */
    private void checkAccessTokenProvider() throws IllegalStateException, IllegalArgumentException {
        if (_accessTokenProvider == null) {
            throw new IllegalStateException("AccessTokenProvider is not set");
        }
        if (TextUtils.isEmpty(_accessTokenProvider.getAccessToken())) {
            throw new IllegalArgumentException("AccessToken is invalid");
        }
    }

    /**
     * Checks if _streamerItem is ready.
     *
     * @throws IllegalStateException when _streamerItem is not set.
     */
    private void checkStreamItem() throws IllegalStateException {
        if (_streamerItemDecorator == null) {
            throw new IllegalStateException("StreamerItem is not set");
        }
    }

    /**
     * Retrieve current access token.
     *
     * @return current token.
     */
    private String getAccessToken() {
        checkAccessTokenProvider();
        return _accessTokenProvider.getAccessToken();
    }

    /**
     * Create the audio push codec, depending on the header field of the stream.
     * @return G711Codec
     */
    private G711Codec getAudioPushCodec() {
        switch (_streamerItemDecorator.getAudioPushCodec()) {
            case "g711PcmALaw": {
                return new G711ALawCodec();
            }
            case "g711PcmULaw": {
                return new G711ULawCodec();
            }
        }
        throw new IllegalArgumentException("Unsupported codec: " + _streamerItemDecorator.getAudioPushCodec());
    }

    /**
     * Initialize the audio push function, depending on headers.
     */
    private void initAudioPushClient() {
        if (_streamerItemDecorator == null) {
            return;
        }
        // Seeking support decides the path: seekable items play as recorded MP4, which needs the
        // Context; all others play as live RTSP.
        if (_streamerItemDecorator.getAudioStreamingMethod() != StreamerItemAudioStreamingMethod.Unsupported) {
            try {
                _audioInputClient = AudioInputClient.create(
                        _streamerItemDecorator.getAudioPushUrl(),
                        _accessTokenProvider,
                        _audioClientStateListener,
                        getAudioPushCodec());
            } catch (IllegalArgumentException | NullPointerException exc) {
                Log.w(TAG, "initAudioPushClient()::Failed: " + exc.getMessage());
                _audioNotStreamingReason = MobileSdkErrorFactory.getErrorByCode(10, exc.getMessage());
            }
        }
    }

    /**
     * @return The currently set CameraStreamerListener
     */
    public CameraStreamerListener getCameraStreamerListener() {
        return _cameraStreamerListener;
    }

    /**
     * Initializes a MediaClient instance from _streamerItem.
     *
     * @throws MobileSdkError When MediaClient can't be initialized
     *
     */
    private void initMediaClient() throws MobileSdkError {
        // IllegalStateException from this check or from a missing token provider passes through.
        // An empty token raises IllegalArgumentException inside the try and is wrapped as a code 1
        // MobileSdkError.
        checkStreamItem();
        try {
            synchronized (_mediaClientLock) {
                if (_streamerItemDecorator.supportsSeeking()) {
                    _mediaClient = new MediaClientBuilder(_surface)
                            .recording()
                            .context(_context)
                            .mp4(_streamerItemDecorator)
                            .accessToken(getAccessToken())
                            .streamListener(_mediaClientListener)
                            .build();
                } else {
                    _mediaClient = new MediaClientBuilder(_surface)
                            .live()
                            .rtsp(_streamerItemDecorator)
                            .accessToken(getAccessToken())
                            .streamListener(_mediaClientListener)
                            .build();
                }
            }
        } catch (IllegalArgumentException | IOException exc) {
            throw MobileSdkErrorFactory.getErrorByCode(1, exc.getMessage());
        }
    }

    /**
     * Gets the playing position of the CameraStreamer. Returns 0 on failure (i.e. playing has not started and fetching current time is not possible).
     *
     * @return The playing position of the CameraStreamer.
     *
     */
    public long getCurrentTime() {
        // Stays 0 unless the status is ReadyToPlay and a client exists.
        long positionInMillis = 0L;
        if (_status == CameraStreamerStatus.ReadyToPlay) {
            synchronized (_mediaClientLock) {
                if (_mediaClient != null) {
                    positionInMillis = _mediaClient.getCurrentTimestamp();
                }
            }
        } else {
            Log.w(TAG, "getCurrentTime()::Unexpected status: " + _status.name());
        }
        return positionInMillis;
    }

    /**
     * Get the reason for failure of audio streaming. Might be non-null every time audio streaming state changes not to streaming or is not supported.
     *
     * @return The reason for audio not streaming.
     */
    public MobileSdkError getAudioNotStreamingReason() {
        return _audioNotStreamingReason;
    }

    public MobileSdkError getFailureReason() {
        return _failureReason;
    }

    /**
     * Returns the current playback state of CameraStreamer.
     *
     * @return The current playback state of CameraStreamer.
     */
    public CameraStreamerPlaybackState getPlaybackState() {
        return _playbackState;
    }

    /**
     * Gets the current rate of the CameraStreamer
     *
     * @return rate of the CameraStreamer
     */
    public float getRate()
    {
        return _rate;
    }

    public CameraStreamerRenderMode getRenderMode() {
        return _renderMode;
    }

    public CameraStreamerStatus getStatus() {
        return _status;
    }

    /**
     * @return The current StreamerItem
     */
    public StreamerItem getStreamerItem() {
        return _streamerItemDecorator != null ? _streamerItemDecorator.getStreamerItem() : null;
    }

    /**
     * Checks if audio muting is activated.
     *
     * @return Boolean whether the audio is muted
     */
    public boolean isAudioMuted() {
        return _audioMuted;
    }

    /**
     * Returns CameraStreamer to its uninitialized state.
     */
    public void release() {
        // The client is released and cleared under the lock, so other locked callers see either a
        // live client or null.
        synchronized (_mediaClientLock) {
            if (_mediaClient != null) {
                _mediaClient.release();
                _mediaClient = null;
            }
        }

        if (_audioInputClient != null) {
            _audioInputClient.stop();
            _audioInputClient = null;
        }

        // The listener, provider, rate, mute flag and pending offset are kept for the next item.
        _streamerItemDecorator = null;
        _status = CameraStreamerStatus.Unknown;
        _playbackState = CameraStreamerPlaybackState.Paused;

        // clear() disposes the pending preparation and duration subscriptions, but the
        // CompositeDisposable stays usable for the next setStreamerItem call.
        _compositeDisposable.clear();
    }

    /**
     * Seeks playback to the time offset provided
     *
     * @param timeOffset time offset in seconds to seek to
     */
    public void seekTo(long timeOffset) {
        if (_status == CameraStreamerStatus.ReadyToPlay) {
            synchronized (_mediaClientLock) {
                if (_mediaClient != null) {
                    // Seconds become milliseconds, so seekTo(90) jumps to 90000.
                    _mediaClient.jumpTo(timeOffset * 1000);
                }
            }

            // Resume playback at the current rate after jumping
            setRate(_rate);

        } else {
            Log.w(TAG, "seekTo()::Unexpected status: " + _status.name());
            // Applied on ready only when greater than 0, so seekTo(0) before ready has no effect
            // then.
            _initialOffsetMs = timeOffset * 1000;
        }
    }

    /**
     * Allows to mute the audio.
     *
     * @param isMuted True if audio should be muted, false if not.
     */
    public void setAudioMuted(boolean isMuted) {
        // Stored even when not ready; onStreamerItemReady applies the stored value.
        _audioMuted = isMuted;
        if (_status == CameraStreamerStatus.ReadyToPlay) {
            synchronized (_mediaClientLock) {
                if (_mediaClient != null) {
                    _mediaClient.muteAudio(_audioMuted);
                }
            }
        } else {
            Log.w(TAG, "setAudioMuted()::Unexpected status: " + _status.name());
        }
    }

    /**
     * Sets a CameraStreamerListener for cameraStreamer.
     *
     */
    public void setCameraStreamerListener(CameraStreamerListener cameraStreamerListener) {
        _cameraStreamerListener = cameraStreamerListener;
    }

    /**
     * Specifies the AccessTokenProvider and base url to be used for requests and communication.
     *
     * @param accessTokenProvider Access token provider service that should be used.
     * @param baseUrl             Current server base url.
     */
    public void setProvider(@NonNull  AccessTokenProvider accessTokenProvider, String baseUrl) {
        _accessTokenProvider    = accessTokenProvider;
        // Throws from getAccessToken when the token is empty, after the provider has already been
        // replaced.
        _serverApi              = new ServerClientImpl(baseUrl, getAccessToken(), "application/json", 185L)
                                      .api();
        // Case-sensitive prefix test. The flag reaches only items created after this call.
        _useHttp                = baseUrl.startsWith("http://");
    }

    /**
     * Specifies the AccessTokenProvider for the CameraStreamer to use for subsequent connections
     * The AccessTokenProvider must be set before a new StreamerItem is loaded
     *
     * @param accessTokenProvider The accessTokenProvider to be used
     */
    @Override
    public void setProvider(@NonNull AccessTokenProvider accessTokenProvider) {
        setProvider(accessTokenProvider, Environments.DEFAULT_ENVIRONMENT.getBaseUrl());
    }


    /**
     * Sets current rate of consuming the media data.
     * When rate is set to 0, playback is paused
     *
     * @param rate the rate to be set
     */
    public void setRate(float rate)
    {
        _rate = rate;
        if (_status == CameraStreamerStatus.ReadyToPlay) {
            synchronized (_mediaClientLock) {
                if (_mediaClient != null) {
                    // Exact 0 pauses. Any other value, including a negative one, sets the speed
                    // before play() so playback resumes at that speed.
                    if (rate == PAUSE_SPEED_RATE) {
                        _mediaClient.pause();
                    } else {
                        _mediaClient.setSpeedRate(rate);
                       _mediaClient.play();
                    }
                }
            }
        } else {
            Log.w(TAG, "setRate()::Unexpected status: " + _status.name());
            _autoPlayOnReady = rate > PAUSE_SPEED_RATE;
        }
    }

    public void setRenderMode(CameraStreamerRenderMode renderMode) {
        _renderMode = renderMode;
    }

    /**
     * Prepares playback and notifies all listeners when StreamerItem is ready.
     */
    private void onStreamerItemReady() {
        // Runs on the io thread that prepare was subscribed on.
        try {
            initMediaClient();
            initAudioPushClient();

            // Must come before the calls below, because setAudioMuted, seekTo and setRate act on
            // the client only in ReadyToPlay and would otherwise just store their values again.
            _status = CameraStreamerStatus.ReadyToPlay;
            notifyStatusChanged();
            setAudioMuted(_audioMuted);

            if (_initialOffsetMs > 0) {
                // seekTo also applies _rate, which is 1 unless changed, so a pending offset starts
                // playback even when _autoPlayOnReady is false.
                seekTo(_initialOffsetMs / 1000);
            }
            if (_autoPlayOnReady) {
                setRate(_rate);
            }
        } catch (MobileSdkError error) {
            onFailed(error);
        } catch (IllegalStateException exc) {
            Log.w(TAG, "onStreamerItemReady()::Failed: " + exc.getMessage());
        }
    }
    /**
     * Notifies all listeners when failed to initialize for playback.
     */
    private void onFailed(MobileSdkError failureReason) {
        _status = CameraStreamerStatus.Failed;
        _failureReason = failureReason;
        notifyStatusChanged();
    }

    /**
     * Sets a new StreamerItem for playback.
     *
     * @param streamerItem StreamerItem to be loaded.
     */
    public synchronized void setStreamerItem(StreamerItem streamerItem) {

        if (_streamerItemDecorator != null) {
            // Releasing first disposes the previous item's subscriptions, so its Ready or Failed
            // result cannot reach this item.
            release();
        }

        _streamerItemDecorator = new StreamerItemDecorator(streamerItem, _accessTokenProvider, _useHttp);

        _compositeDisposable.add(
                _streamerItemDecorator.prepare(_serverApi)
                        .subscribeOn(Schedulers.io())
                        .subscribe(status -> {
                            switch (status) {
                                case Ready:
                                    // Statuses other than Ready and Failed are ignored.
                                    onStreamerItemReady();
                                    break;
                                case Failed:
                                    // release() from another thread may already have cleared the
                                    // decorator when this runs.
                                    if (_streamerItemDecorator != null) {
                                        onFailed(_streamerItemDecorator.getFailureReason());
                                    } else {
                                        onFailed(MobileSdkErrorFactory.getErrorByCode(1));
                                    }
                                    break;
                            }
                        })
        );

        // This subscription has no subscribeOn, so durations arrive on whatever thread the
        // decorator emits them.
        _compositeDisposable.add(
                _streamerItemDecorator.subscribeToDurationChange().subscribe(
                        duration -> {
                            CameraStreamerListener listener = getCameraStreamerListener();
                            if (listener != null) {
                                listener.onCurrentItemDurationChanged(duration);
                            }
                        },
                        e -> Log.w(TAG, "subscribeToDurationChange()::Failed: " + e.getMessage())
                )
        );
    }

    /**
     * Starts audio streaming. In case audio streaming is not supported the audio-not-streaming reason is set to other than null value.
     */
    public void startAudioStreaming() {
        if (_streamerItemDecorator == null) {
            return;
        }

        // HalfDuplex mutes playback before pushing audio, and stopAudioStreaming unmutes it, which
        // replaces any mute the caller set earlier.
        switch (_streamerItemDecorator.getAudioStreamingMethod()) {
            case FullDuplex: {
                if (_audioInputClient != null) {
                    _audioInputClient.start();
                }
                break;
            }
            case HalfDuplex: {
                setAudioMuted(true);
                if (_audioInputClient != null) {
                    _audioInputClient.start();
                }
                break;
            }
            case Unsupported: {
                // Only records the reason. The audio streaming state and the listener are left
                // unchanged.
                _audioNotStreamingReason = MobileSdkErrorFactory.getErrorByCode(10);
                break;
            }
        }
    }

    /**
     * Steps the stream forward or backward by the given number of frames.
     *
     * @param numberOfFrames to step by
     *                       Sign will determine forward/backward direction
     */
    public void stepBy(int numberOfFrames)
    {
        if (_status == CameraStreamerStatus.ReadyToPlay) {
            synchronized (_mediaClientLock) {
                if (_mediaClient != null) {
                    _mediaClient.stepBy(numberOfFrames);
                }
            }
        } else {
            Log.w(TAG, "stepBy()::Unexpected status: " + _status.name());
        }
    }

    /**
     * Stops audio streaming. In case audio streaming is not supported the audio-not-streaming reason is set to other than null value.
     */
    public void stopAudioStreaming() {
        if (_streamerItemDecorator == null) {
            return;
        }

        switch (_streamerItemDecorator.getAudioStreamingMethod()) {
            case FullDuplex: {
                if (_audioInputClient != null) {
                    _audioInputClient.stop();
                }
                break;
            }
            case HalfDuplex: {
                setAudioMuted(false);
                if (_audioInputClient != null) {
                    _audioInputClient.stop();
                }
                break;
            }
            case Unsupported: {
                _audioNotStreamingReason = MobileSdkErrorFactory.getErrorByCode(10);
                break;
            }
        }
    }

    /**
     * Taking snapshots is not supported; always throws UnsupportedOperationException.
     */
    public void takeSnapshot() {
        throw new UnsupportedOperationException();
    }
}
