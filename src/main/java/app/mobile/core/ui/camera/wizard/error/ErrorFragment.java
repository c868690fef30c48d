/*
 * Carries the user message and the SDK detail in its arguments. Showing the screen puts the
 * message under a fixed title, the detail as the error text, and a Close button that finishes the
 * activity.
 */
package app.mobile.core.ui.camera.wizard.error;

import android.os.Bundle;

import com.norlenex.nubo.R;

import app.mobile.core.ui.camera.wizard.WizardFragment;

/**
 * The wizard failed: the message for the user, and the SDK's detail.
 */
public class ErrorFragment extends WizardFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_DETAIL = "detail";

    public static ErrorFragment newInstance(String message, String detail) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_DETAIL, detail);
        return withArguments(new ErrorFragment(), args);
    }

    @Override
    protected void onShow() {
        // The title is a fixed resource; only the body text comes from the caller.
        show(R.string.SomethingWentWrong, requireArguments().getString(ARG_MESSAGE));
        showError(requireArguments().getString(ARG_DETAIL));
        button(R.id.wizard_next_button, R.string.NuboWizardClose, requireActivity()::finish);
    }
}
