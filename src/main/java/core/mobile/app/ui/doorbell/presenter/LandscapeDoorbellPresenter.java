package core.mobile.app.ui.doorbell.presenter;

import android.app.Activity;
import android.view.View;

import core.mobile.app.databinding.ActivityDoorbellRingingBinding;

import io.reactivex.Completable;

/**
 * The accepted call, in landscape: the visitor's video, without the accept button.
 */
public class LandscapeDoorbellPresenter extends DoorbellPresenter {

    public LandscapeDoorbellPresenter(Activity activity, ActivityDoorbellRingingBinding binding) {
        super(activity, binding);
        binding.acceptButton.setVisibility(View.GONE);
    }

    /** The call is accepted already. */
    @Override
    public Completable callAccepted() {
        return Completable.never();
    }
}
