/*
 * Runs a full-screen doorbell call screen for one camera, built from intent extras, that streams
 * live video and turns call audio on or off. Each start and each handled orientation change
 * creates a portrait or landscape presenter and runs the same setup sequence, which subscribes to
 * the presenter's streams through one CompositeDisposable. The first surface texture the presenter
 * emits builds a CameraStreamer on an io thread, and its listener switches the loading, live and
 * mute views and applies the muteCall and acceptCall flags to audio. Microphone status comes from
 * the camera service, and a dialog offers to enable it when it is off. onStop undoes onStart: it
 * clears the streaming flag, releases the presenter and the streamer, and shuts down the executor.
 */
package com.norlenex.nubo.feature.doorbell;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.zenvalin.mobile_sdk.streamer.CameraStreamer;
import com.zenvalin.mobile_sdk.streamer.StreamerItem;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import app.shared.core.common.logging.Logger2;
import app.camera.core.data.service.camera.CameraStore;
import core.mobile.app.data.model.MicrophoneStatus;
import app.api.CameraApiProvider;
import core.mobile.app.databinding.ActivityDoorbellRingingBinding;
import app.common.dialog.AlertDialogBuilder;
import core.mobile.app.ui.doorbell.presenter.DoorbellPresenter;
import core.mobile.app.ui.doorbell.presenter.LandscapeDoorbellPresenter;
import core.mobile.app.ui.doorbell.presenter.PortraitDoorbellPresenter;
import core.mobile.app.ui.streaming.listener.BaseStreamerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoorbellRingingActivity
        extends BaseTrackedActivity {

    private static final String logTag = "DoorbellRingingActivity";
    public static final long callTimeoutMs = 30000L;
    private static final String acceptCallKey = "ACCEPT_CALL";
    private static final String muteCallKey = "MUTE_CALL";
    /**
     * Single thread, so audio toggles queued from initMuteView run one at a time and in order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DoorbellPresenter presenter;
    private ActivityDoorbellRingingBinding binding;
    /**
     * -1 when the intent has no CAMERA_ID extra.
     */
    private long cameraId;
    private String cameraName;
    private CameraStore cameraStore;
    /**
     * true means audio is stopped; it defaults to true when the extra is missing, so the screen
     * starts muted.
     */
    private boolean muteCall;
    /**
     * Selects the landscape presenter in onStart and gates starting audio in toggleAudioStream. It
     * is set from the intent and later by markAcceptCall.
     */
    private boolean acceptCall;
    private boolean microphoneEnabled;
    private Dialog micDialog;
    /**
     * Volatile because it is written on an io thread in initStreamer, cleared on the release
     * thread, and read by the executor and the listener callbacks.
     */
    private volatile CameraStreamer streamer;

    /**
     * The keys written here must match those read in onCreate, onStart and cancelCallNotification.
     */
    public static Bundle createArgs(long cameraId, String cameraName, boolean acceptCall,
            boolean muteCall) {
        Bundle b = new Bundle();
        b.putLong("CAMERA_ID", cameraId);
        b.putString("CAMERA_NAME", cameraName);
        b.putBoolean(acceptCallKey, acceptCall);
        b.putBoolean(muteCallKey, muteCall);
        return b;
    }

    public static Intent createIntent(Context context, long cameraId, String cameraName,
            boolean acceptCall, boolean muteCall) {
        Bundle b = createArgs(cameraId, cameraName, acceptCall, muteCall);
        return newIntent(context, b);
    }

    public static Intent newIntent(Context sender, Bundle args) {
        Intent i = new Intent(sender, DoorbellRingingActivity.class);
        i.putExtras(args);
        return i;
    }

    /**
     * The binding is reused, so only the presenter and its subscriptions are rebuilt. Clearing the
     * disposables first stops the old presenter's streams from reaching this activity. The mic
     * dialog is dismissed because loadMicrophoneStatus may show it again. An existing streamer is
     * kept, because startStreamerIfNeeded builds one only when the field is null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Swap presenter when orientation changes.
        this.disposables.clear();
        if (this.micDialog != null) {
            this.micDialog.dismiss();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape

            this.presenter = new LandscapeDoorbellPresenter(this, binding);
        } else {
            // Portrait
            this.presenter = new PortraitDoorbellPresenter(this, binding);
        }

        // Same order as in onStart: the presenter must exist before each step subscribes to it.
        loadCameraDetails();
        loadMicrophoneStatus();
        initCameraFeed();
        observeSurface();
        showCameraName();
        initMuteView();
        observeCallAccepted();
    }

    /**
     * A failed lookup becomes a disabled status, so an error shows the mic-disabled dialog rather
     * than failing the subscription.
     */
    private void loadMicrophoneStatus() {
        this.disposables.add(M2Application.getCameraService()
                .getMicrophoneStatus(cameraId)
                .onErrorReturnItem(new MicrophoneStatus(false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleMicStatus));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which the binding call below
        // performs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_doorbell_ringing);
        cameraId = getIntent().getLongExtra("CAMERA_ID", -1);
        cameraName = getIntent().getStringExtra("CAMERA_NAME");
        muteCall = getIntent().getBooleanExtra(muteCallKey, true);

        cameraStore = M2Application.getStoreProvider().getCameraStore();

        binding.loadingView.setVisibility(View.VISIBLE);
        binding.loadingView.show();

        cancelCallNotification();
    }

    /**
     * Runs only for an accepted call. The notification id extra is removed after cancelling, so a
     * later call with the same intent does not cancel again. The 0 default is never used, because
     * hasExtra is checked first.
     */
    private void cancelCallNotification() {
        acceptCall = getIntent().getBooleanExtra(acceptCallKey, false);
        // Cancel notification.

        if (acceptCall) {
            final NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager != null && getIntent().hasExtra("NOTIFICATION_ID")) {
                final int notificationid = getIntent().getIntExtra("NOTIFICATION_ID", 0);
                manager.cancel(notificationid);
                getIntent().removeExtra("NOTIFICATION_ID");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The executor is shut down in onStop, so a restarted activity needs a new one.
        if (this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }

        // Marks the camera as streaming while the activity is visible.
        cameraStore.setStreaming(cameraId, true);

        // The extra is removed so that a restart after onStop does not force landscape a second
        // time. The acceptCall field stays true, so the landscape presenter is still chosen below.
        if (getIntent().getBooleanExtra(acceptCallKey, false)) {
            getIntent().removeExtra(acceptCallKey);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Setup continues below with the landscape presenter. If the orientation then
            // changes, onConfigurationChanged runs the same sequence again.
        }

        if (acceptCall) {
            this.presenter = new LandscapeDoorbellPresenter(this, binding);
        } else {
            // Portrait
            this.presenter = new PortraitDoorbellPresenter(this, binding);
        }

        loadCameraDetails();
        loadMicrophoneStatus();
        initCameraFeed();
        observeSurface();
        showCameraName();
        initMuteView();
        observeCallAccepted();
    }

    /**
     * When the presenter reports acceptance, markAcceptCall sets acceptCall and locks landscape.
     * Later audio toggles will then start audio when unmuted.
     */
    private void observeCallAccepted() {
        this.disposables.add(this.presenter
                .callAccepted()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::markAcceptCall));
    }

    private void markAcceptCall() throws Exception {
        this.acceptCall = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void showCameraName() {
        this.presenter.showCameraName(this.cameraName);
    }

    private void loadCameraDetails() {
        this.presenter.showTitle(this.cameraName);
    }

    /**
     * The dialog is shown first. updateMicrophone then subscribes to clicks on the disabled mic
     * control, so each later click reopens the dialog.
     */
    private void handleMicStatus(MicrophoneStatus microphoneStatus) {
        this.microphoneEnabled = microphoneStatus.isEnabled();
        if (!microphoneEnabled) {
            showMicDisabledDialog();
        }

        updateMicrophone();
    }

    /**
     * The presenter gets the inverse of microphoneEnabled. For example, a disabled mic (false)
     * passes true. Each call adds another subscription.
     */
    private void updateMicrophone() {
        this.disposables.add(this.presenter
                .microphoneDisabledClicks(!this.microphoneEnabled)
                .subscribe(this::onMicDisabledSignal));
    }

    private void onMicDisabledSignal(Integer ignore) throws Exception {
        showMicDisabledDialog();
    }

    /**
     * The field is replaced on every call, and the button actions dismiss whichever dialog it
     * holds. Being non-cancelable forces a choice between the two buttons.
     */
    private void showMicDisabledDialog() {
        (this.micDialog = new AlertDialogBuilder(this)
                .setTitle(getString(R.string.CameraMicrophoneDisabledtitle))
                .setMessage(getString(R.string.CameraMicrophoneDisableddetailed))
                .setCancelable(false)
                .setPositiveText(getString(R.string.Enable))
                .setPositiveAction(this::enableMicrophone)
                .dismissOnClick()
                .showNegativeButton()
                .setNegativeText(getString(R.string.KeepDisabled))
                .setNegativeAction(this::onKeepDisabled)
                .build())
                .show();
    }

    /**
     * Results are observed on the main thread, so the dialog dismissal and the toast run on the UI
     * thread.
     */
    private void enableMicrophone() {
        this.disposables.add(M2Application.getCameraService()
                .setMicrophoneStatus(cameraId, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMicEnableSuccess, this::onMicEnableError));
    }

    /**
     * The mic controls are re-subscribed with the enabled state only when the call has been
     * accepted.
     */
    private void onMicEnableSuccess() throws Exception {
        this.micDialog.dismiss();
        this.microphoneEnabled = true;

        if (this.acceptCall) {
            updateMicrophone();
        }
    }

    private void onMicEnableError(Throwable throwable) throws Exception {
        this.micDialog.dismiss();
        Toast.makeText(this, "Failed to enable camera mic", Toast.LENGTH_LONG).show();
    }

    private void onKeepDisabled() {
        this.micDialog.dismiss();
    }

    /**
     * The surface arrives on the main thread, but the streamer is built on an io thread, which
     * keeps its setup off the UI thread.
     */
    private void observeSurface() {

        this.disposables.add(this.presenter.surface()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(this::startStreamerIfNeeded));
    }

    /**
     * First applies the current muteCall on the executor. Then the mute clicks, seeded with
     * muteCall, each update the flag and reapply it on an io thread.
     */
    private void initMuteView() {
        Logger2.debug(logTag, "initMuteView()::" + muteCall);

        this.executor.execute(this::toggleAudioStream);
        this.disposables.add(
                this.presenter
                        .muteClicks(this.muteCall)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .subscribe(this::onMuteStateChanged));
    }

    /**
     * Does nothing unless a streamer exists and is Playing; the Playing callback calls this again,
     * so the state is applied once playback begins. If muted, audio stops. If unmuted and
     * accepted, audio starts. If unmuted and not yet accepted, audio is left as it is.
     */
    private void toggleAudioStream() {
        if (streamer == null
                || streamer.getPlaybackState() != CameraStreamer.CameraStreamerPlaybackState.Playing) {
            return;
        }

        if (muteCall) {
            Logger2.debug(logTag, "toggleAudioStream()::stopAudioStreaming()");
            streamer.stopAudioStreaming();
        } else if (acceptCall) {
            Logger2.debug(logTag, "toggleAudioStream()::startAudioStreaming()");
            streamer.startAudioStreaming();
        }
    }

    /**
     * The emitted value is stored directly as muteCall, so true stops audio and false starts it
     * once the call is accepted.
     */
    private void onMuteStateChanged(Boolean microphoneEnabled) throws Exception {
        Logger2.debug(logTag, "initMuteView()::" + muteCall + " -> " + microphoneEnabled);
        muteCall = microphoneEnabled;
        toggleAudioStream();
    }

    /**
     * Skipped when a streamer already exists, such as after an orientation change, so only one
     * streamer is built per start.
     */
    private void startStreamerIfNeeded(SurfaceTexture texture) throws Exception {
        if (this.streamer == null) {
            initStreamer(texture);
        }
    }

    /**
     * The listener is attached before setRate(1.0f), which the log marks as play, so it is in
     * place when playback begins. The item ties the stream to cameraId.
     */
    private void initStreamer(SurfaceTexture texture) {
        this.streamer = new CameraStreamer(getApplicationContext(), new Surface(texture));
        Logger2.debug(logTag, "initStreamer()::INSTANTIATED");

        streamer.setProvider(new CameraApiProvider(),M2Application.getApiBaseUrl() + "/rest/v2.2/");
        Logger2.debug(logTag, "initStreamer()::PROVIDER SET");

        streamer.setCameraStreamerListener(new StreamerListener());
        Logger2.debug(logTag, "initStreamer()::LISTENER SET");

        final StreamerItem item = StreamerItem.createItem(this.cameraId);
        streamer.setStreamerItem(item);
        Logger2.debug(logTag, "initStreamer()::ITEM SET");

        streamer.setRate(1.0f);
        Logger2.debug(logTag, "initStreamer()::PLAY");
    }

    private void initCameraFeed() {
        this.presenter.showFeed(this.cameraId);
    }

    /**
     * By the time this runs, presenter streams and audio toggles are stopped from changing state.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the cameraStore.setStreaming(cameraId, true) call in onStart.
        this.cameraStore.setStreaming(this.cameraId, false);
        this.presenter.release();

        // A one-off executor runs the release. shutdown() still lets the queued task finish and
        // then ends the thread, so onStop does not wait for the streamer to release.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::releaseStreamer);
        executor.shutdown();

        if (this.micDialog != null) {
            this.micDialog.dismiss();
        }

        // Already queued toggles still run. onStart creates a new executor, because a shut-down
        // one accepts no tasks.
        this.executor.shutdown();
        this.disposables.clear();
    }

    /**
     * Stops audio, pauses with rate 0, then releases. The field is nulled so the next surface
     * after a restart builds a fresh streamer.
     */
    private void releaseStreamer() {
        if (this.streamer != null) {
            final CameraStreamer stream = this.streamer;
            stream.stopAudioStreaming();
            Logger2.debug(logTag, "onStop()::AUDIO STOPPED");

            stream.setRate(0f);
            Logger2.debug(logTag, "onStop()::PAUSED");

            stream.release();
            Logger2.debug(logTag, "onStop()::RELEASED");
            this.streamer = null;
        }
    }

    /**
     * Streamer callbacks may arrive off the main thread, so every view change is posted with
     * runOnUiThread. The private constructor keeps creation inside this activity.
     */
    public class StreamerListener
            extends BaseStreamerListener {
        private StreamerListener() {
        }

        @Override
        public void onPlaybackStateChanged(
                final CameraStreamer.CameraStreamerPlaybackState state) {
            // Paused and Buffering stop audio and show the spinner. Ended stops audio and hides
            // the spinner and controls. Playing applies the mute flags and shows the live
            // controls.
            switch (state) {
                case Paused:
                case Buffering:
                    DoorbellRingingActivity.this.streamer.stopAudioStreaming();
                    DoorbellRingingActivity.this.runOnUiThread(
                            this::showBufferingView);
                    break;

                case Ended:
                    DoorbellRingingActivity.this.streamer.stopAudioStreaming();
                    DoorbellRingingActivity.this.runOnUiThread(
                            this::showEndedView);
                    break;

                case Playing:
                    // toggleAudioStream rechecks that the state is Playing, so the flags are
                    // applied as soon as playback starts.
                    toggleAudioStream();
                    DoorbellRingingActivity.this.runOnUiThread(
                            this::showPlayingView);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStatusChanged(final CameraStreamer.CameraStreamerStatus status) {
            super.onStatusChanged(status);
            // The null check covers a failure reported after releaseStreamer has cleared the
            // field.
            if (status == CameraStreamer.CameraStreamerStatus.Failed) {
                Logger2.error(logTag,
                        "onStatusChanged()::Failed: " + (DoorbellRingingActivity.this.streamer != null
                                ? DoorbellRingingActivity.this.streamer.getFailureReason() : "null"));
            }
        }

        /**
         * Audio state changes need no view update here.
         */
        @Override
        public void onAudioStreamingStateChanged(
                final CameraStreamer.CameraStreamerAudioStreamingState state) {
        }

        /**
         * The placeholder image is invisible in all three view states; only the spinner, mute
         * button and live label differ.
         */
        private void showBufferingView() {
            final ActivityDoorbellRingingBinding b = binding;
            b.loadingView.setVisibility(View.VISIBLE);
            b.loadingView.show();
            b.muteButton.setVisibility(View.GONE);
            b.liveLabel.setVisibility(View.GONE);
            b.placeholderImage.setVisibility(View.INVISIBLE);
        }

        private void showEndedView() {
            final ActivityDoorbellRingingBinding b = binding;
            b.loadingView.hide();
            b.loadingView.setVisibility(View.GONE);
            b.muteButton.setVisibility(View.GONE);
            b.liveLabel.setVisibility(View.GONE);
            b.placeholderImage.setVisibility(View.INVISIBLE);
        }

        private void showPlayingView() {
            final ActivityDoorbellRingingBinding b = binding;
            b.loadingView.hide();
            b.loadingView.setVisibility(View.GONE);
            b.muteButton.setVisibility(View.VISIBLE);
            b.liveLabel.setVisibility(View.VISIBLE);
            b.placeholderImage.setVisibility(View.INVISIBLE);
        }
    }
}
