package app.setup.wizard;

import com.norlenex.nubo.R;

import io.reactivex.Observable;

/**
 * Help for a camera that the search on the LAN does not find. Emits 1 to look for it by its IP
 * address, 0 to go back to the search.
 */
public class SearchHelpFragment extends MessageStep {

    public SearchHelpFragment() {
        super(R.string.WizardCantFindCamera, R.string.WizardSearchHelpMessage, R.string.WizardSearchByIpAddress,
                WizardStepCodes.STEP_2);
    }

    @Override
    protected void showContent() {
        super.showContent();
        show(secondButton, getString(R.string.WizardSearchAgain));
    }

    public Observable<Integer> observeSelections() {
        return clicks().map(clicked -> clicked == BUTTON ? 1 : 0);
    }
}
