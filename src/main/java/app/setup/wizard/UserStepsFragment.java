/*
 * A wizard step shows the step text it was given and reports when the user confirms. newInstance
 * stores the text in the arguments, onCreate reads it back and onCreateView puts it into the
 * label. The confirm button emits through the subject that confirmClicks exposes. The step reports
 * STEP_0, with next enabled and back disabled.
 */
package app.setup.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlenex.nubo.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class UserStepsFragment extends WizardStep {
    private static final String STEPS_TEXT_KEY = "STEPS_TEXT";

    /**
     * A PublishSubject does not replay, so a confirmation reaches only observers that subscribed
     * before the click. The emitted 0 is just a signal and carries no data.
     */
    private PublishSubject<Integer> confirmSubject = PublishSubject.create();
    private String stepsText;

    private void onConfirmClicked(View view) {
        confirmSubject.onNext(0);
    }

    /**
     * Convenience method to create a new {@link UserStepsFragment}
     * with the steps text set inside its Bundle args.
     * @return UserStepsFragment
     */
    public static UserStepsFragment newInstance(String stepsText) {
        Bundle args = new Bundle();
        args.putString(STEPS_TEXT_KEY, stepsText);
        UserStepsFragment fragment = new UserStepsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used to hook into a confirmation of a user following the steps in the UI.
     * @return Confirmation observable
     */
    public Observable<Integer> confirmClicks() {
        return confirmSubject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment is built without newInstance. stepsText then stays
        // null, and the label keeps whatever text the layout inflates with.
        if (getArguments() != null) {
            stepsText = getArguments().getString(STEPS_TEXT_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_user_steps, container, false);

        if (stepsText != null) {
            TextView stepsLabel = (TextView) view.findViewById(R.id.label_user_steps);
            stepsLabel.setText(stepsText);
        }

        // Each click emits once, so repeated clicks produce repeated confirmations.
        view.findViewById(R.id.btn_user_steps_confirm).setOnClickListener(btn -> onConfirmClicked(btn));

        return view;
    }

    @Override
    public int getTitleRes() {
        return R.string.AddingYourCamera;
    }

    @Override
    public boolean isNextEnabled() {
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public int getStepIndex() {
        return WizardStepCodes.STEP_0;
    }
}
