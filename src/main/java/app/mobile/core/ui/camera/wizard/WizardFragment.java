package app.mobile.core.ui.camera.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.AccessPointName;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;

/**
 * A screen of the camera wizard: the camera image and the background that the next screen takes
 * over (shared elements), a title, a message, and the controls the screen shows (an input, its
 * error, a list of choices, a next and another button). A screen that leads on by itself asks the
 * activity, a {@link WizardNavigator}, for the next screen by its number.
 */
public abstract class WizardFragment extends Fragment {

    /** Hands on what the user chose or entered on a screen. */
    public interface OnResultListener<T> {
        void onResult(T result);
    }

    private View view;

    /** The fragment, with its arguments. */
    protected static <T extends Fragment> T withArguments(T fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wizard_step, container, false);
        onShow();
        return view;
    }

    /** Fills the screen: its texts and controls. */
    protected abstract void onShow();

    public ImageView getCameraImageView() {
        return view == null ? null : view.findViewById(R.id.wizard_camera_image);
    }

    public View getBackgroundView() {
        return view == null ? null : view.findViewById(R.id.wizard_background);
    }

    protected void show(int title, CharSequence message) {
        ((TextView) view.findViewById(R.id.wizard_title_text)).setText(title);
        ((TextView) view.findViewById(R.id.wizard_message_text)).setText(message);
    }

    protected void show(int title, int message) {
        show(title, getString(message));
    }

    /** Shows the next button (or, with R.id.wizard_other_button, the other one) with its action. */
    protected Button button(int id, int text, Runnable action) {
        Button button = view.findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(clicked -> action.run());
        return button;
    }

    /** A button that opens the given screen. */
    protected void buttonTo(int id, int text, int screen) {
        button(id, text, () -> ((WizardNavigator) requireActivity()).showScreen(screen));
    }

    /** Shows the input, and the next button, which hands on the text entered (once there is one). */
    protected Button askFor(int hint, int inputType, int buttonText, OnResultListener<String> listener) {
        EditText input = view.findViewById(R.id.wizard_input);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setVisibility(View.VISIBLE);
        return button(R.id.wizard_next_button, buttonText, () -> {
            if (input.length() > 0) {
                listener.onResult(input.getText().toString());
            }
        });
    }

    protected void showError(CharSequence error) {
        TextView errorText = view.findViewById(R.id.wizard_error_text);
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
    }

    protected void clearChoices() {
        ((LinearLayout) view.findViewById(R.id.wizard_choices)).removeAllViews();
    }

    /** Adds a choice to the list: a button with its text and action. */
    protected void addChoice(CharSequence text, Runnable action) {
        Button choice = new Button(requireContext());
        choice.setText(text);
        choice.setOnClickListener(clicked -> action.run());
        ((LinearLayout) view.findViewById(R.id.wizard_choices)).addView(choice);
    }

    /** Adds a choice for each access point of the carrier. */
    protected void addAccessPoints(Carrier carrier, OnResultListener<AccessPointName> listener) {
        for (AccessPointName accessPoint : carrier.getAccessPointNames()) {
            addChoice(carrier.getName() + ": " + accessPoint.getName(), () -> listener.onResult(accessPoint));
        }
    }

    /** Runs the change on the main thread, once the screen has its view: the wizard reports on other threads. */
    protected void onMainThread(Runnable change) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (view != null) {
                    change.run();
                }
            });
        }
    }
}
