package core.mobile.app.ui.doorbell.presenter;

import android.app.Activity;
import android.view.View;

import core.mobile.app.databinding.ActivityDoorbellRingingBinding;

import io.reactivex.Completable;

/**
 * The ringing call, in portrait: the visitor's video with the accept button.
 */
public class PortraitDoorbellPresenter extends DoorbellPresenter {

    public PortraitDoorbellPresenter(Activity activity, ActivityDoorbellRingingBinding binding) {
        super(activity, binding);
        binding.acceptButton.setVisibility(View.VISIBLE);
    }

    /** Completes at the first tap on the accept button. */
    @Override
    public Completable callAccepted() {
        return clicks(binding.acceptButton).firstElement().ignoreElement();
    }
}
