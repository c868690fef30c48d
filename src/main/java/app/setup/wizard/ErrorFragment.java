package app.setup.wizard;

import android.os.Bundle;

import com.norlenex.nubo.R;

import io.reactivex.Observable;

/**
 * Shows why the wizard failed: a title and its details, and a button (its text given, or "Got
 * it"). Emits on the button.
 */
public class ErrorFragment extends MessageStep {
    private static final String TITLE_KEY = "TITLE";
    private static final String DETAILS_KEY = "DETAILS";
    private static final String BUTTON_KEY = "BUTTON";
    private static final String TITLE_RES_KEY = "TITLE_RES";

    public ErrorFragment() {
        super(0, 0, 0, WizardStepCodes.STEP_100);
    }

    public static ErrorFragment newInstance(String title, String details) {
        ErrorFragment fragment = new ErrorFragment();
        fragment.setArguments(errorArguments(title, details, null));
        return fragment;
    }

    /** The arguments of an error step: its title, details and button text (null for "Got it"). */
    protected static Bundle errorArguments(String title, String details, String buttonText) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(DETAILS_KEY, details);
        args.putString(BUTTON_KEY, buttonText);
        return args;
    }

    /** The header's title. */
    public void setTitleRes(int titleRes) {
        requireArguments().putInt(TITLE_RES_KEY, titleRes);
    }

    @Override
    protected void showContent() {
        show(titleText, requireArguments().getString(TITLE_KEY));
        messageText.setText(requireArguments().getString(DETAILS_KEY));
        show(button, requireArguments().getString(BUTTON_KEY, getString(R.string.GotIt)));
    }

    public Observable<Integer> observeSelections() {
        return clicks();
    }

    @Override
    public int getTitleRes() {
        return requireArguments().getInt(TITLE_RES_KEY);
    }
}
