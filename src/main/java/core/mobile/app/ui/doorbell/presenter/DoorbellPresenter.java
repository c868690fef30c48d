package core.mobile.app.ui.doorbell.presenter;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import app.liveplayer.streaming.SurfaceListener;

import core.mobile.app.databinding.ActivityDoorbellRingingBinding;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The views of a doorbell's call: the visitor's video, the camera's name, the mute button and the
 * notice of a camera microphone that is off. Portrait shows the ringing call, landscape the
 * accepted one.
 */
public abstract class DoorbellPresenter {

    protected final Activity activity;
    protected final ActivityDoorbellRingingBinding binding;
    private final BehaviorSubject<SurfaceTexture> surface = BehaviorSubject.create();

    protected DoorbellPresenter(Activity activity, ActivityDoorbellRingingBinding binding) {
        this.activity = activity;
        this.binding = binding;
    }

    /** Completes when the user accepts the call. */
    public abstract Completable callAccepted();

    /** Shows whether the camera's microphone is off; emits at each tap on that notice. */
    public Observable<Integer> microphoneDisabledClicks(boolean microphoneDisabled) {
        binding.microphoneDisabledText.setVisibility(microphoneDisabled ? View.VISIBLE : View.GONE);
        return clicks(binding.microphoneDisabledText).map(View::getId);
    }

    /** The surface of the video view, once it is there. */
    public Observable<SurfaceTexture> surface() {
        return surface;
    }

    /** Shows whether the call is muted; emits whether it is, at each tap on the mute button. */
    public Observable<Boolean> muteClicks(boolean mute) {
        binding.muteButton.setSelected(mute);
        return clicks(binding.muteButton).map(button -> {
            button.setSelected(!button.isSelected());
            return button.isSelected();
        });
    }

    /** Shows the camera's feed: the video view hands its surface on once it has one. */
    public void showFeed(long cameraId) {
        TextureView videoView = binding.videoView;
        if (videoView.isAvailable()) {
            surface.onNext(videoView.getSurfaceTexture());
        }
        videoView.setSurfaceTextureListener(new SurfaceListener(surface::onNext));
    }

    public void showCameraName(String cameraName) {
        binding.cameraNameText.setText(cameraName);
    }

    /** The screen's title names the camera. */
    public void showTitle(String cameraName) {
        activity.setTitle(cameraName);
    }

    /** Lets go of the views. */
    public void release() {
        binding.videoView.setSurfaceTextureListener(null);
        surface.onComplete();
    }

    /** Each tap on the view, while subscribed. */
    protected static Observable<View> clicks(View view) {
        return Observable.create(emitter -> {
            view.setOnClickListener(emitter::onNext);
            emitter.setCancellable(() -> view.setOnClickListener(null));
        });
    }
}
