package app.setup.wizard;

import android.os.Bundle;

import com.norlenex.nubo.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The first step of the add-camera wizard: the ways to add a camera, for the kinds of camera that
 * the account may add (the modes given: 0 cameras on the LAN, 1 Nubo cameras). Emits the chosen
 * way's mode: 0 find on the LAN, 5 add by MAC, 3 supported models, 1 Nubo, 4 doorbell, 6
 * troubleshoot.
 */
public class ModeChooserFragment extends MessageStep {
    private static final String MODES_KEY = "MODES";

    /** Each way: its mode, the kind of camera it needs given (-1 for none), its name. */
    private static final int[][] WAYS = {
            {0, 0, R.string.WizardModeLan},
            {5, 0, R.string.WizardModeMac},
            {3, 0, R.string.WizardModeModels},
            {1, 1, R.string.WizardModeNubo},
            {4, -1, R.string.WizardModeDoorbell},
            {6, -1, R.string.WizardModeTroubleshoot}};

    private final PublishSubject<Integer> selectionSubject = PublishSubject.create();

    public ModeChooserFragment() {
        super(R.string.WizardAddCamera, R.string.WizardModeQuestion, 0, WizardStepCodes.STEP_NONE);
    }

    public static ModeChooserFragment newInstance(ArrayList<Integer> modes) {
        Bundle args = new Bundle();
        args.putIntegerArrayList(MODES_KEY, modes);
        ModeChooserFragment fragment = new ModeChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void showContent() {
        super.showContent();
        List<Integer> modes = requireArguments().getIntegerArrayList(MODES_KEY);
        List<Integer> shownModes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int[] way : WAYS) {
            if (way[1] == -1 || modes.contains(way[1])) {
                shownModes.add(way[0]);
                names.add(getString(way[2]));
            }
        }
        showList(names, shownModes, selectionSubject::onNext);
    }

    public Observable<Integer> observeSelections() {
        return selectionSubject;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
