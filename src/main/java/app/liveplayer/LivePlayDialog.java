/*
 * Shows one camera's live video in a full-screen, landscape dialog, with auto-hiding controls,
 * pan/tilt/zoom pads, push-to-talk audio and snapshots. Playback starts once the video surface
 * exists. A single-thread executor then builds a CameraStreamer, and the streamer's callbacks
 * (onPlaybackStarted, onPlaybackPaused, onVideoError) switch the UI between loading, playing and
 * stopped states on the main thread. The streamer sits in streamerRef; code that reads and uses it
 * locks on that reference, and releasing it swaps in null first. On dismiss or state save, the
 * last frame is stored as the camera's preview before the streamer and surface are released.
 */
package app.liveplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;
import com.zenvalin.mobile_sdk.streamer.CameraStreamer;
import com.zenvalin.mobile_sdk.streamer.StreamerItem;
import com.zenvalin.mobile_sdk.streamer.StreamerItemAudioStreamingMethod;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.player.liveplayer.button.CaptureButton;

import app.shared.core.common.logging.Logger2;
import app.data.service.CameraService2;
import app.data.model.AddedCamera;
import app.data.model.capability.TalkCapability;
import app.api.CameraApiProvider;
import app.databinding.LiveViewBinding;
import app.liveplayer.listener.LivePlayListener;
import app.liveplayer.streaming.StreamerListener;
import app.liveplayer.streaming.SurfaceListener;
import app.messagebar.MessageBar;
import app.snapshot.SnapshotTask;
import app.shared.core.threading.MainThreadRunner;
import app.core.client.resources.ResourceColors;
import app.shared.core.util.Analytics;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class LivePlayDialog extends Dialog implements LivePlayListener, View.OnSystemUiVisibilityChangeListener {

   private static final String TAG = "LivePlayDialog";

    private Context context;
    /**
     * Volatile because streamer callbacks such as onVideoError read it off the main thread; it is
     * false once the dialog is dismissed or its state saved, so late errors are ignored.
     */
    private volatile boolean active;
    private boolean playing = false;
    private boolean talking;
    /**
     * Built with the no-arg constructor, so it uses the looper of the thread that creates the
     * dialog; the hide-controls and hide-system-UI tasks are posted here.
     */
    private Handler handler;
    private AddedCamera camera;

    private LiveViewBinding binding;

    private static final int FADE_DURATION_MS = 100;
    private static final int FADE_DURATION_ALT_MS = 100;
    /**
     * Used below KitKat, where the immersive-sticky flag is unavailable: it hides only the status
     * bar and keeps the layout stable.
     */
    private static final int SYSTEM_UI_FLAGS_LEGACY = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    private static final int SYSTEM_UI_FLAGS_IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private static final int ANIMATION_DURATION_MS = 500;
    private static final int VIBRATION_MS = 250;
    /**
     * Shared delay before both the top and bottom bars and the system bars hide again.
     */
    private static final int HIDE_DELAY_MS = 3000;
    /**
     * One reverse repeat makes the flash fade in and then back out: two 100 ms passes, 200 ms in
     * all.
     */
    private static final int REPEAT_COUNT = 1;
    private static final long TIMEOUT_MS = 5000L;
    private static final float FULL_ALPHA = 1f;
    private static final float ZERO_ALPHA = 0f;

    private AnimationDrawable loadingDrawable;
    private Animation fadeAnimation;
    private MessageBar messageBar;

    private Surface surface;
    /**
     * Holds the current streamer or null. Read-and-use sites lock on this object so that
     * startStreamer cannot swap it mid-use; release paths take it with getAndSet(null) so that it
     * is released once.
     */
    private final AtomicReference<CameraStreamer> streamerRef = new AtomicReference<>();
    private StreamerListener streamerListener;
    /**
     * Set once the first stream starts; resetCaptureButton then deactivates the capture button
     * instead of leaving it in its initial state.
     */
    private boolean streamStarted;

    /**
     * Wall-clock start of the current play attempt, or -1 once the start has been reported to
     * analytics.
     */
    private long playStartTime = -1;
    /**
     * Counts consecutive video errors; onVideoError allows one retry before it shows the error,
     * and a successful start resets it to zero.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Runs streamer creation and audio start/stop one at a time, in submission order, off the main
     * thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Collects the capability and PTZ subscriptions; dismiss clears them so no callback touches
     * the views afterward.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private Window window;
    private View decorView;
    private Runnable hideControlsTask;
    private Runnable hideSystemUiTask;

    private CameraService2 cameraService = M2Application.getCameraService();
    /**
     * True from a stream start until a frame has been stored as the camera preview;
     * saveSnapshotFrame only acts while it is set.
     */
    private boolean snapshotPending;

    public AddedCamera getCamera() {
        return camera;
    }

    // ctor
    // ----
    public LivePlayDialog( Context context, AddedCamera camera ) {
        // The window is configured before the layout is bound because setupFullscreen posts work
        // that uses window and decorView. The message bar is created last because it needs the
        // bound container.
        super( context, R.style.LivePlayDialog );
        this.context = context;
        this.camera = camera;

        // The no-arg Handler needs a looper on the calling thread, so the dialog must be
        // constructed on a looper thread such as the main thread.
        active = true;
        handler = new Handler();

        setupWindow();
        lockLandscape();
        bindLayout();

        messageBar = new MessageBar( binding.messageBarContainer );
    }

    // public
    // ------

    @Override
    public void dismiss() {
        // The frame is saved first, while the video view is still on screen and holds the last
        // image.
        saveSnapshotFrame();

        // A failing dismiss is only logged, so the cleanup below still runs and marks the dialog
        // inactive.
        try {
            super.dismiss();
        } catch ( IllegalArgumentException ex ) {
            Logger2.errorWithCause( TAG, "dismiss()::Failed", ex );
        }

        active = false;

        // stopAudio runs before executor.shutdown so that its stop task is still accepted, since
        // an executor rejects new tasks once shut down.
        messageBar.hide();

        // Audio, streamer and surface are released after the frame is saved.
        stopAudio();
        executor.shutdown();
        releaseStreamer();
        releaseSurface();

        // clear() disposes the subscriptions and leaves the container usable.
        disposables.clear();
    }

    @Override
    public void onBackPressed() {
        // Guards against a second dismiss after the dialog is already inactive.
        if ( active ) {
            dismiss();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Whether the dialog shows a camera; dismissing it keeps the selection. */
    public boolean hasActiveSelection() {
        return camera != null;
    }

    public void setCamera( final AddedCamera camera ) {
        // Posted through MainThreadRunner because it touches views, so callers on any thread may
        // use it.
        MainThreadRunner.run( () -> updateCamera( camera ) );
    }

    @NonNull
    @Override
    public Bundle onSaveInstanceState() {
        // Marking inactive first makes any video error raised while tearing down return early
        // instead of retrying.
        active = false;

        // Unlike dismiss, this releases the streamer but keeps the executor and surface, so
        // onResume can start again.
        saveSnapshotFrame();
        stopAudio();
        talking = false;
        // Resetting talking keeps the next toggleTalk press starting a fresh talk session rather
        // than trying to stop one.
        releaseStreamer();

        binding.videoView.refresh();
        resetCaptureButton();

        return super.onSaveInstanceState();
    }

    public void onResume() {
        // Clearing snapshotPending stops an old frame from overwriting the stored preview before a
        // new stream has started.
        active = true;
        snapshotPending = false;

        // Reuses the paused path to clear keep-screen-on and show the play button, but only if the
        // dialog still thinks it is playing.
        onPlaybackPaused();

        binding.videoView.refresh();

        lockLandscape();
    }

    @Override
    public void onSystemUiVisibilityChange( int visibility ) {
        // View.VISIBLE is 0, meaning no hide flags are set, i.e. the system bars came back.
        // Controls are shown, and the bars are hidden again after HIDE_DELAY_MS.
        if ( visibility == View.VISIBLE ) {
            scheduleShowControls();
            scheduleHideSystemUi();
        }
    }

    @Override
    public void onPlaybackStarted() {
        // A successful start ends any retry sequence, so a later failure again gets one retry.
        retryCount.set( 0 );
        playing = true;
        // Reports the time taken to start only once per attempt: started at 10,000 ms and reported
        // at 12,500 ms gives 2,500 ms, then the marker goes back to -1.
        if ( playStartTime > 0 ) {
            Analytics.trackPlaybackStart( true, System.currentTimeMillis() - playStartTime );
            playStartTime = -1;
        }
        // The callback may arrive on a streamer thread, so the UI work is posted to the main
        // thread.
        MainThreadRunner.run( this::onStreamStarted );
    }

    @Override
    public void onPlaybackPaused() {
        if ( playing ) {
            // A pause during a retry (retryCount above zero) is ignored so the UI stays in its
            // loading state while the retry runs.
            if ( retryCount.get() == 0 ) {
                MainThreadRunner.run( this::onStreamStopped );
            }
        }
    }

    @Override
    public void onVideoError() {
        if ( !active ) {
            return;
        }

        playing = false;

        // one retry before the error is shown
        int retries = retryCount.getAndIncrement();
        if ( retries < 1 ) {
            Logger2.info( TAG, "onVideoPlayError()::Retrying..." );
            startPlayback();
        } else {
            Logger2.warning( TAG, "onVideoPlayError()::Failed on retry" );

            // Hiding first replaces any message already on screen with the error.
            messageBar.hide();
            messageBar.showError( context.getString( R.string.VideoNotAvailableError ) );

            ThreadUtils.runOnUiThread( this::showStoppedState );

            retryCount.set( 0 );
        }
    }

    // private
    // -------
    private void bindLayout() {
        LayoutInflater inflater = LayoutInflater.from( context );
        // Inflated with no parent; setContentView below gives the root its place in the dialog
        // window.
        binding =  DataBindingUtil.inflate(inflater, R.layout.dialog_live_view, null, false);
        setContentView( binding.getRoot() );

        setupFullscreen();

        initViews();

        initPtzButtons();

        // PTZ pads and the talk button start hidden and appear only after their asynchronous
        // capability checks succeed.
        subscribeTalkCapability();
    }

    private void setupFullscreen() {
        // Posted to the view's queue so the flag is set on a later main-thread pass, not during
        // construction.
        binding.previewContainer.post( this::enableFullscreenFlag );

        binding.backButton.setVisibility( View.GONE );
        binding.exitFullscreenButton.setImageResource( R.drawable.exit_fs );

        // Mirrors the top bar's offset onto the bottom bar, matching slideControls, which always
        // moves the two in opposite directions.
        binding.bottomBar.setTranslationY( -binding.topBar.getTranslationY() );

        resetCaptureButton();
        hideSystemUi();
        scheduleShowControls();
    }

    private void initViews() {
        // Assumes the indicator's drawable is an AnimationDrawable; any other drawable makes this
        // cast fail.
        loadingDrawable = ( AnimationDrawable ) binding.loadingIndicator.getDrawable();
        // Loops the frames until onStreamStarted, onStreamStopped or showStoppedState stops it.
        loadingDrawable.setOneShot( false );
        loadingDrawable.start();

        binding.videoView.setOnClickListener( this::onPreviewClick );

        binding.videoView.refresh();
        binding.videoView.setOpaque( false );
        // Playback cannot start without a surface, so the first stream starts from this callback,
        // not from the constructor.
        binding.videoView.setSurfaceTextureListener( new SurfaceListener( this::onSurfaceAvailable ) );

        binding.exitFullscreenButton.setOnClickListener( this::onStopTapped );
        binding.backButton.setOnClickListener( this::onBackClick );
        binding.playButton.setOnClickListener( this::onPlayClick );
        binding.stopButton.setOnClickListener( this::onCloseClick );

        binding.cameraName.setText( camera.getName() );

        // Shows the stored preview, or black, behind the video until live frames arrive.
        scheduleLoadPreview();

        setRecordingIcon( camera.isRecording() );
    }

    private void setRecordingIcon( boolean recording ) {
        binding.liveLabel.setImageResource( recording ? R.drawable.live_recording : R.drawable.live );
    }

    private void updateCamera( AddedCamera camera ) {
        // Replaces the camera used for later PTZ commands, snapshots and streamer items; a running
        // stream is not restarted here.
        this.camera = camera;
        binding.cameraName.setText( camera.getName() );
        setRecordingIcon( camera.isRecording() );
    }

    private void onPreviewClick( View v ) {
        scheduleShowControls();
    }

    private void enableFullscreenFlag() {
        try {
            // The flag is already added in setupWindow; setting it again here reapplies it once
            // the layout is live.
            window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN );
        } catch ( IllegalArgumentException ex ) {
            Logger2.error( TAG, "adaptUiSizeForLandscape()::Failed: " + ex.getMessage() );
        }
    }

    private void setupWindow() {
        window = getWindow();
        if ( window != null ) {
            // 'Dim background' flag removed
            window.clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );

            // NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, and
            // WATCH_OUTSIDE_TOUCH still reports them to the dialog.
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            );

            // Anchored to the top with a transparent background, so only the inflated layout is
            // visible.
            window.getAttributes().gravity = Gravity.TOP;
            window.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );

            decorView = window.getDecorView();
            // If getWindow returned null, decorView stays null, and both this listener and the
            // system-UI flags are never applied.
            decorView.setOnSystemUiVisibilityChangeListener( this );
        }
    }

    private void setOrientation3( int orientation ) {
        Logger2.verbose( TAG, "setOrientation()::orientation = " + orientation );

        // The context must be an Activity; any other context makes this cast throw.
        Activity activity = ( Activity ) context;
        activity.setRequestedOrientation( orientation );
    }

    private void lockLandscape() {
        // Sensor landscape allows either landscape direction but not portrait; onResume applies it
        // again.
        setOrientation3( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
    }

    private void toggleTalk() {
        // Without a microphone, only a hint is shown and talking is not toggled.
        if ( camera.hasMicrophone() ) {
            if ( talking ) {
                stopAudio();

                // Show message if send-only method
                synchronized ( streamerRef ) {
                    CameraStreamer streamer = streamerRef.get();
                    if ( streamer != null ) {
                        StreamerItem item = streamer.getStreamerItem();
                        StreamerItemAudioStreamingMethod streamingMethod = item.getAudioStreamingMethod();
                        // In full duplex the user already hears the camera while talking; for the
                        // other methods a hint shows after sending stops.
                        if ( streamingMethod != StreamerItemAudioStreamingMethod.FullDuplex ) {
                            messageBar.show( context.getString( R.string.ListenNow ) );
                        }
                    }
                }
            } else {
                synchronized ( streamerRef ) {
                    CameraStreamer streamer = streamerRef.get();
                    // No streamer or item means no hint, but sending is still requested; the
                    // executor task itself skips a null streamer.
                    if ( streamer != null && streamer.getStreamerItem() != null ) {
                        StreamerItem item = streamer.getStreamerItem();
                        StreamerItemAudioStreamingMethod streamingMethod = item.getAudioStreamingMethod();
                        int resId = ( streamingMethod == StreamerItemAudioStreamingMethod.FullDuplex )
                                ? R.string.SpeakAndListen
                                : R.string.SpeakNow;
                        // Persistent, so the hint stays for the whole talk session until stopAudio
                        // hides it.
                        messageBar.showPersistent( context.getString( resId ) );
                    }
                }
                startAudioSend();

                vibrate();
            }

            // Flipped only when a microphone exists, after both branches have done their UI and
            // audio work.
            talking = !talking;
        } else {
            messageBar.show( context.getString( R.string.TheMicOfYourCam ) );
        }
    }

    private void onSurfaceAvailable( SurfaceTexture surfaceTexture ) {
        // A new Surface wraps each texture handed over; the streamer created afterward draws into
        // it.
        surface = new Surface( surfaceTexture );

        synchronized ( streamerRef ) {
            CameraStreamer streamer = streamerRef.get();
            // Starts playback only when no streamer exists, so a surface callback during an active
            // stream does not restart it.
            if ( streamer == null ) {
                startPlayback();
            }
        }
    }

    private void startPlayback() {
        // Runs on the calling thread, then posts the loading state to the main thread and hands
        // streamer creation to the executor.
        messageBar.hide();
        showLoadingOnUi();
        // Controls are hidden after the delay only while playing; during loading this just cancels
        // a pending hide.
        scheduleHideControls();
        executor.execute( this::restartStreamer );
    }

    private void releaseStreamer() {
        // Takes the streamer out before releasing it, so later reads see null and a second call
        // finds nothing to release.
        final CameraStreamer streamer = streamerRef.getAndSet( null );
        // The release runs in the background so the caller, often the main thread, is not blocked.
        MainThreadRunner.runInBackground( () -> {
            if ( streamer != null ) {
                streamer.release();
            }
        } );
    }

    private void scheduleLoadPreview() {
        MainThreadRunner.run( this::loadCameraPreview );
    }

    private void loadCameraPreview() {
        final Drawable previewBitmap = camera.hasPreview()
                ? new BitmapDrawable( context.getResources(), camera.getPreview() )
                : new ColorDrawable( ResourceColors.getColor( android.R.color.black ) );
        binding.previewContainer.setBackground( previewBitmap );
    }

    private void stopPlayback() {
        messageBar.hide();

        setPlayingState( false );
        scheduleHideControls();
        releaseStreamer();
    }

    private boolean isControlsVisible() {
        // Shown means the top bar sits at offset 0; any other offset counts as hidden.
        return binding.topBar.getTranslationY() == 0f;
    }

    private void showControls() {
        // Only starts the show animations when hidden, so repeated taps don't restart them.
        if ( !isControlsVisible() ) {
            setSideVisibility( View.VISIBLE );
            slideControls( 0 );
            showPtzControls();

            // Starts the auto-hide timer so the controls hide again after HIDE_DELAY_MS if
            // playback is running.
            scheduleHideControls();

            showSideButtons();
        }
    }

    private void hideControlsNow() {
        if ( isControlsVisible() ) {
            hideControlsAnimated();

            // With a top bar 120 px high this passes -120: the bottom bar and live label move to
            // -120, and the top bar and exit button move to +120.
            slideControls( -binding.topBar.getHeight() );
            setSideVisibility( View.GONE ); // Play or Stop buttons
        }
    }

    private void scheduleShowControls() {
        MainThreadRunner.run( this::showControls );
    }

    private void scheduleHideControls() {
        // Cancels the pending hide first, so at most one hide is queued and each call restarts the
        // 3 s delay.
        handler.removeCallbacks( hideControlsTask );

        if ( playing ) {
            hideControlsTask = this::hideControlsNow;
            handler.postDelayed( hideControlsTask, HIDE_DELAY_MS );
        }
    }

    private void scheduleHideSystemUi() {
        // Same replace-then-post pattern as scheduleHideControls, but it always posts because
        // system bars hide even when nothing is playing.
        handler.removeCallbacks( hideSystemUiTask );

        hideSystemUiTask = this::hideSystemUi;
        handler.postDelayed( hideSystemUiTask, HIDE_DELAY_MS );
    }

    private void initZoomButtons( Boolean supported ) throws Exception {
        // The pad becomes visible and clickable only for true; false just logs, and the pad keeps
        // its layout visibility.
        if ( supported ) {
            binding.zoomPad.getRoot().setVisibility( View.VISIBLE );
            binding.zoomPad.zoomInButton.setOnClickListener( this::onZoomInClick );
            binding.zoomPad.zoomOutButton.setOnClickListener( this::onZoomOutClick );
        } else {
            Logger2.warning( TAG, "initPtzViews()::Camera doesn't support optical zoom or " +
                    "user doesn't have required rights" );
        }
    }

    private void initPanTiltButtons( Boolean supported ) throws Exception {
        if ( supported ) {
            binding.panTiltPad.getRoot().setVisibility( View.VISIBLE );
            binding.panTiltPad.leftButton.setOnClickListener( this::onPanLeftClick );
            binding.panTiltPad.rightButton.setOnClickListener( this::onPanRightClick );
            binding.panTiltPad.downButton.setOnClickListener( this::onPanDownClick );
            binding.panTiltPad.upButton.setOnClickListener( this::onPanUpClick );
        } else {
            Logger2.warning( TAG, "initPtzViews()::Camera doesn't support pan/tilt or " +
                    "user doesn't have required rights" );
        }
    }

    private void initPtzButtons() {
        // Each check is an independent asynchronous query; its result, or a logged error, arrives
        // later on the main thread.
        disposables.add( panTiltSupported()
                .subscribe( this::initPanTiltButtons,
                        throwable -> Logger2.warning( TAG, "initPtzViews()::Camera doesn't support " +
                                "pan/tilt or user doesn't have required rights" ) ) );
        disposables.add( zoomSupported()
                .subscribe( this::initZoomButtons,
                        throwable -> Logger2.warning( TAG, "initPtzViews()::Camera doesn't support " +
                                "optical zoom or user doesn't have required rights" ) ) );
    }

    private void showPtzControls() {
        captureButton().show();
        // Asks for capabilities again on every show, and fades in only pads whose check returns
        // true.
        subscribePtzSupport();
        showSideButtons();
    }

    private void hideControlsAnimated() {
        captureButton().hide();
        // Same fresh capability queries as showing, but they fade the supported pads out.
        subscribePtzVisibility();
        hideSideButtons();
    }

    private void showSideButtons() {
        // alphaBy adds to the current alpha, while hideSideButtons sets alpha to 0 outright.
        binding.liveLabel.animate().alphaBy( FULL_ALPHA ).setDuration( FADE_DURATION_MS );
        binding.exitFullscreenButton.animate().alphaBy( FULL_ALPHA ).setDuration( FADE_DURATION_MS );
    }

    private void hideSideButtons() {
        binding.liveLabel.animate().alpha( ZERO_ALPHA ).setDuration( FADE_DURATION_MS );
        binding.exitFullscreenButton.animate().alpha( ZERO_ALPHA ).setDuration( FADE_DURATION_MS );
    }

    private void subscribePtzSupport() {
        disposables.add( panTiltSupported()
                .subscribe( this::showPanTiltPad,
                        throwable -> Logger2.warning( TAG, "isPanTiltSupported()::Failed: "
                                + throwable.getMessage() ) ) );
        disposables.add( zoomSupported()
                .subscribe( this::showZoomPad,
                        throwable -> Logger2.warning( TAG, "isZoomSupported()::Failed: "
                                + throwable.getMessage() ) ) );
    }

    private void subscribePtzVisibility() {
        disposables.add( panTiltSupported()
                .subscribe( this::hidePanTiltPad,
                        throwable -> Logger2.warning( TAG, "isPanTiltSupported()::Failed: "
                                + throwable.getMessage() ) ) );
        disposables.add( zoomSupported()
                .subscribe( this::hideZoomPad,
                        throwable -> Logger2.warning( TAG, "isZoomSupported()::Failed: "
                                + throwable.getMessage() ) ) );
    }

    private void showStoppedState() {
        // Stores the last frame as the preview before the stopped state takes over the screen.
        saveSnapshotFrame();

        loadingDrawable.stop();
        binding.loadingIndicator.setVisibility( View.GONE );
        // Shows the play button and disables the talk button.
        setPlayingState( false );
        scheduleHideControls();
    }

    private void showLoadingState() {
        binding.playButton.setVisibility( View.GONE );

        binding.loadingIndicator.setVisibility( View.VISIBLE );
        loadingDrawable.start();

        // Talk stays disabled while loading; applyTalkButtonReady enables it once the stream
        // starts.
        applyTalkButtonIdle();
    }

    private void showLoadingOnUi() {
        MainThreadRunner.run( this::showLoadingState );
    }

    private void hidePanTiltPad( Boolean supported ) throws Exception {
        // Unsupported pads were never made visible, so only supported ones are animated.
        if ( supported ) {
            binding.panTiltPad.getRoot().animate().alpha( ZERO_ALPHA ).setDuration( FADE_DURATION_MS );
        }
    }

    private void showPanTiltPad( Boolean supported ) throws Exception {
        if ( supported ) {
            binding.panTiltPad.getRoot().animate().alphaBy( FULL_ALPHA ).setDuration( FADE_DURATION_MS );
        }
    }

    private void hideZoomPad( Boolean supported ) throws Exception {
        if ( supported ) {
            binding.zoomPad.getRoot().animate().alpha( ZERO_ALPHA ).setDuration( FADE_DURATION_MS );
        }
    }

    private void showZoomPad( Boolean supported ) throws Exception {
        if ( supported ) {
            binding.zoomPad.getRoot().animate().alphaBy( FULL_ALPHA ).setDuration( FADE_DURATION_MS );
        }
    }

    private Single<Boolean> panTiltSupported() {
        // Two-stage check: general capabilities first, then, only if PTZ is supported, the PTZ
        // capabilities. Results are delivered on the main thread because the subscribers change
        // views.
        return cameraService.getCapabilities( camera )
                .flatMap( this::queryTalkSupported )
                .observeOn( AndroidSchedulers.mainThread() );
    }

    private SingleSource<Boolean> queryTalkSupported( TalkCapability talkCapability ) throws Exception {
        // Returns pan/tilt support: true needs PTZ support in the capabilities, pan/tilt in the
        // PTZ capabilities and PTZ rights for the current user; no PTZ support gives false without
        // a second request.
        return talkCapability.isPtzSupported()
                ? cameraService.getPtzCapabilities( camera )
                .map( ptz -> ptz.isPanTiltSupported() && M2Application.getSessionManager().getCurrentUser().hasPtzRights() )
                : Single.just( false );
    }

    private Single<Boolean> zoomSupported() {
        // Unlike panTiltSupported, this skips the general capability check and queries PTZ
        // capabilities directly, requiring zoom support plus the user's PTZ rights.
        return cameraService.getPtzCapabilities( camera )
                .map( ptz -> ptz.isZoomSupported() && M2Application.getSessionManager().getCurrentUser().hasPtzRights() )
                .observeOn( AndroidSchedulers.mainThread() );
    }

    // ptz handling
    // ------------
    private void onPanLeftClick( View button ) {
        sendPtzCommand( "Left" );
    }

    private void onPanRightClick( View button ) {
        sendPtzCommand( "Right" );
    }

    private void onPanDownClick( View button ) {
        sendPtzCommand( "Down" );
    }

    private void onPanUpClick( View button ) {
        sendPtzCommand( "Up" );
    }

    private void onZoomInClick( View button ) {
        sendPtzCommand( "In" );
    }

    private void onZoomOutClick( View button ) {
        sendPtzCommand( "Out" );
    }

    private void sendPtzCommand( String command ) {
        // Each PTZ press restarts the auto-hide delay, so the controls stay up while the user
        // steers.
        scheduleHideControls();

        // The command string goes to the camera API as is; success and failure are only logged and
        // change nothing on screen.
        disposables.add( M2Application.getApiClient()
                .getCameraApi()
                .setCameraPtz( camera.getId(), command )
                .subscribe( () -> Logger2.debug( TAG, "setCameraPtz()::" + command ),
                        throwable -> Logger2.error( TAG, "setCameraPtz()::" + command
                                + "::Failed: " + throwable.getMessage() ) ) );
    }

    private void onPlayClick( View button ) {
        startPlayback();
    }

    private void onStopTapped( View button ) {
        dismiss();
    }

    private void onCloseClick( View button ) {
        // Stops the stream but keeps the dialog open, so the play button can start it again.
        stopPlayback();
    }

    private void onBackClick( View button ) {
        dismiss();
    }

    // call flow handling
    // ------------------
    private CaptureButton captureButton() {
        return binding.captureButton;
    }

    private void dismissCaptureButton() {
        captureButton().dismiss();
        applyTalkButtonIdle();
    }

    private void onTalkClick( View button ) {
        toggleTalk();
    }

    private void initTalkButton( TalkCapability cap ) throws Exception {
        // The click listener is attached even when the button is hidden; it simply cannot be
        // tapped then.
        binding.talkButton.setVisibility( cap.canTalk() ? View.VISIBLE : View.GONE );
        binding.talkButton.setOnClickListener( this::onTalkClick );
    }

    private void onTalkCapabilityError( Throwable throwable ) throws Exception {
        Logger2.error( TAG, "initTalkButton()::Failed to get play-audio capability" );

        // A failed capability check hides talk entirely rather than leaving it visible with an
        // unknown state.
        binding.talkButton.setVisibility( View.GONE );
    }

    private void subscribeTalkCapability() {
        disposables.add( cameraService
                .getCapabilities( camera )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( this::initTalkButton, this::onTalkCapabilityError ) );
    }

    private void startStreamer() {
        // A fresh listener for each streamer routes its playback callbacks back to this dialog.
        streamerListener = new StreamerListener( this );
        // Creation and setup happen under the lock, so other locked readers never see a streamer
        // whose listener or item is not yet set.
        synchronized ( streamerRef ) {
            streamerRef.set( new CameraStreamer( M2Application.getAppContext(), surface ) );
            CameraStreamer streamer = streamerRef.get();
            CameraApiProvider provider = new CameraApiProvider();
            // The streamer gets the API base URL with the REST path appended, and its own API
            // provider.
            streamer.setProvider( provider, M2Application.getApiBaseUrl() + "/rest/v2.2/" );
            streamer.setCameraStreamerListener( streamerListener );

            // Stamped just before the item is set, so onPlaybackStarted measures from the moment
            // play was requested.
            playStartTime = System.currentTimeMillis();
            streamer.setStreamerItem( StreamerItem.createItem( camera.getId() ) );
            streamer.setRate( 1.0f );
        }
    }

    private void setPlayingState( boolean isPlaying ) {
        playing = isPlaying;
        // Play and stop buttons are mutually exclusive: exactly one is visible.
        binding.playButton.setVisibility( isPlaying ? View.GONE : View.VISIBLE );
        binding.stopButton.setVisibility( playing ? View.VISIBLE : View.GONE );
        // The talk button is disabled whenever not playing; onStreamStarted enables it again.
        if ( !isPlaying ) {
            applyTalkButtonIdle();
        }
    }

    private void startAudioSend() {
        // Switches the button to its End look at once on the main thread; the actual audio start
        // waits its turn on the executor.
        showTalkingState();
        executor.execute( this::startAudioStreaming );
    }

    private void showTalkingState() {
        showEndButton();
    }

    private void startAudioStreaming() {
        // A streamer released or not yet created makes this a no-op.
        synchronized ( streamerRef ) {
            CameraStreamer streamer = streamerRef.get();
            if ( streamer != null ) {
                streamer.startAudioStreaming();
            }
        }
    }

    private void stopAudioStreamingTask() {
        synchronized ( streamerRef ) {
            CameraStreamer streamer = streamerRef.get();
            if ( streamer != null ) {
                streamer.stopAudioStreaming();
            }
        }
    }

    private void vibrate() {
        Vibrator vibrator = ( Vibrator ) getContext().getSystemService( Context.VIBRATOR_SERVICE );
        if ( vibrator != null ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                // Android O and newer use a one-shot VibrationEffect of 250 ms, where -1 is the
                // default amplitude; older versions use the millisecond overload.
                vibrator.vibrate( VibrationEffect.createOneShot( VIBRATION_MS, -1 ) );
            } else {
                //noinspection deprecation
                vibrator.vibrate( VIBRATION_MS );
            }
        }
    }

    private void stopAudio() {
        // UI reset first (message hidden, talk button ready), then the audio stop is queued behind
        // any pending executor work.
        stopAudioStreaming();
        // execute throws once the executor is shut down, so after dismiss only the UI part runs.
        if ( !executor.isShutdown() ) {
            executor.execute( this::stopAudioStreamingTask );
        }
    }

    private void stopAudioStreaming() {
        messageBar.hide();
        // Hides the talk overlay and re-enables the button with its idle look, on the main thread.
        MainThreadRunner.run( this::hideOverlayAndEnableTalk );
    }

    private void onStreamStarted() {
        try {
            // The screen stays on only while a stream plays; onStreamStopped clears the flag
            // again.
            window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        } catch ( IllegalArgumentException ex ) {
            Logger2.error( TAG, "addFlags()::Failed: " + ex.getMessage() );
        }

        loadingDrawable.stop();
        binding.loadingIndicator.setVisibility( View.GONE );

        setPlayingState( true );
        scheduleHideControls();

        streamStarted = true;
        // Arms saveSnapshotFrame, so the next dismiss, state save or stop stores a frame from this
        // stream.
        snapshotPending = true;
        showRecordingIndicator();
        // Shows the controls when play begins; scheduleHideControls above has already queued their
        // auto-hide, since playing is now true.
        scheduleShowControls();
        applyTalkButtonReady();
    }

    private void onStreamStopped() {
        try {
            window.clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        } catch ( IllegalArgumentException ex ) {
            Logger2.error( TAG, "clearFlags()::Failed: " + ex.getMessage() );
        }
        loadingDrawable.stop();
        binding.loadingIndicator.setVisibility( View.GONE );
        setPlayingState( false );
    }

    private void showRecordingIndicator() {
        captureButton().activate();
    }

    private void restartStreamer() {
        final CameraStreamer streamer = streamerRef.getAndSet( null );
        // The old streamer is released in the background while the new one is built at once on
        // this executor thread.
        if ( streamer != null ) {
            MainThreadRunner.runInBackground( streamer::release );
        }
        startStreamer();
    }

    private void onSnapshotClick( View v ) {
        snapshotIfPlaying();
    }

    private void snapshotIfPlaying() {
        synchronized ( streamerRef ) {
            CameraStreamer streamer = streamerRef.get();
            // Snapshots are taken only while the streamer reports Playing, so loading or paused
            // frames are never saved.
            if ( streamer != null &&
                    streamer.getPlaybackState() == CameraStreamer.CameraStreamerPlaybackState.Playing ) {
                onSnapshotTapped();
            }
        }
    }

    private void onSnapshotTapped() {
        // The white flash and capture animation give feedback at once, while saving runs in the
        // background.
        startBlinkAnimation();
        captureButton().playCaptureAnimation();
        takeSnapshot();
    }

    private void startBlinkAnimation() {
        // Built once and reused, since its settings never change.
        if ( fadeAnimation == null ) {
            fadeAnimation = new AlphaAnimation( ZERO_ALPHA, FULL_ALPHA );
            fadeAnimation.setDuration( FADE_DURATION_ALT_MS );
            fadeAnimation.setRepeatCount( REPEAT_COUNT );
            fadeAnimation.setRepeatMode( Animation.REVERSE );
            fadeAnimation.setInterpolator( new AccelerateDecelerateInterpolator() );
            // fillAfter keeps the final alpha, 0 after the reverse pass, so the flash view stays
            // transparent.
            fadeAnimation.setFillAfter( true );
        }

        binding.flashView.setVisibility( View.VISIBLE );
        binding.flashView.startAnimation( fadeAnimation );
    }

    private void takeSnapshot() {
        // The frame is grabbed on the main thread; SnapshotTask gets the bitmap, camera name and
        // capture time and reports success to showSnapshotResult.
        Bitmap bitmap = binding.videoView.getBitmap();
        MainThreadRunner.runInBackground( new SnapshotTask( context,
                bitmap, camera.getName(),
                System.currentTimeMillis(), this::showSnapshotResult ) );
    }

    private void showSnapshotResult( boolean successful ) {
        final String message = successful
                ? context.getString( R.string.SnapshotSavedAndroid )
                : context.getString( R.string.UnableToSaveSnapshot );
        messageBar.show( message );
    }

    private void setSideVisibility( int visibility ) {
        // Only the button matching the current state is shown or hidden; the other keeps its
        // visibility.
        if ( playing ) {
            binding.stopButton.setVisibility( visibility );
        } else {
            binding.playButton.setVisibility( visibility );
        }
    }

    private void hideCaptureButton() {
        captureButton().deactivate();
    }

    private void slideControls( int distance ) {
        // All four views slide together over 500 ms; the top bar and exit button move opposite to
        // the bottom bar and live label.
        int slideDurationMillis = ANIMATION_DURATION_MS;
        binding.bottomBar.animate().translationY( distance ).setDuration( slideDurationMillis ).start();
        binding.topBar.animate().translationY( -distance ).setDuration( slideDurationMillis ).start();

        binding.liveLabel.animate().translationY( distance ).setDuration( slideDurationMillis ).start();
        binding.exitFullscreenButton.animate().translationY( -distance ).setDuration( slideDurationMillis ).start();
    }

    private void hideSystemUi() {
        MainThreadRunner.run( this::applySystemUiFlags );
    }

    private void applySystemUiFlags() {
        // KitKat and newer hide both status and navigation bars in sticky-immersive mode; older
        // versions hide only the status bar.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            decorView.setSystemUiVisibility( SYSTEM_UI_FLAGS_IMMERSIVE );
        } else {
            decorView.setSystemUiVisibility( SYSTEM_UI_FLAGS_LEGACY );
        }
    }

    private void resetCaptureButton() {
        // Puts the button back in its initial state and wires it to snapshots; also run after
        // state save.
        captureButton().dismiss();
        captureButton().setOnClickListener( this::onSnapshotClick );
        captureButton().setTransitionBackgrounds( R.drawable.oval_purple_button_transition,
                R.drawable.oval_purple_transparent_button_transition );
        // After a stream has started, the button is also deactivated, so it does not keep showing
        // the active look.
        if ( streamStarted ) {
            hideCaptureButton();
        }
    }

    private void releaseSurface() {
        // Releases only a surface that still exists and is valid, so repeated calls and a missing
        // surface are both ignored.
        if ( surface != null && surface.isValid() ) {
            surface.release();
        }
    }

    private void showEndButton() {
        binding.talkButton.setText( R.string.End );
        binding.talkButton.setBackgroundResource( R.drawable.red_button );
        // The End look drops the microphone icon and its padding.
        binding.talkButton.setCompoundDrawables( null, null, null, null );
        binding.talkButton.setCompoundDrawablePadding( 0 );
    }

    /**
     * Looks the same as applyTalkButtonReady but stays disabled, used while loading or stopped.
     */
    private void applyTalkButtonIdle() {
        binding.talkButton.setText( R.string.PressToTalk );
        binding.talkButton.setBackgroundResource( R.drawable.light_button_selector );
        binding.talkButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_talk_white, 0, 0, 0 );
        binding.talkButton.setCompoundDrawablePadding( getContext().getResources().getDimensionPixelSize( R.dimen.standard_16dp ) );
        binding.talkButton.setEnabled( false );
    }

    private void hideOverlayAndEnableTalk() {
        // Alpha 0 hides the talk overlay but keeps its layout space.
        binding.talkIndicator.setAlpha( ZERO_ALPHA );

        applyTalkButtonReady();
    }

    private void applyTalkButtonReady() {
        binding.talkButton.setText( R.string.PressToTalk );
        binding.talkButton.setBackgroundResource( R.drawable.light_button_selector );
        binding.talkButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_talk_white, 0, 0, 0 );
        binding.talkButton.setCompoundDrawablePadding( getContext().getResources().getDimensionPixelSize( R.dimen.standard_16dp ) );
        binding.talkButton.setEnabled( true );
    }

    // stores the current frame as the camera's preview
    private void saveSnapshotFrame() {
        // Acts only after a stream started and before a frame was stored, so frames are not saved
        // repeatedly or from a stream that never played.
        if ( snapshotPending ) {
            binding.videoView.refresh();
            Bitmap current = binding.videoView.getBitmap();
            if ( current != null ) {
                // The frame is copied as a mutable bitmap, so the stored preview does not share
                // the grabbed bitmap.
                Bitmap safeFrame = current.copy( current.getConfig(), true );
                camera.setPreview( safeFrame );

                // A null frame leaves the flag set, so a later call can still try to store one.
                snapshotPending = false;
            }
        }
    }


}
