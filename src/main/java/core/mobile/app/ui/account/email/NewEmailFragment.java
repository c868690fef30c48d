/*
 * Prompts for a new e-mail address through the shared text prompt. newInstance stores the current
 * address as an argument, and getMessage picks the prompt text from it. The entered text goes,
 * trimmed, to the hosting activity, which must implement Callbacks.
 */
package core.mobile.app.ui.account.email;

import android.text.InputType;

import com.norlenex.nubo.R;

import core.mobile.app.ui.account.FragmentArguments;
import core.mobile.app.ui.account.TextPromptFragment;

/**
 * Asks for the account's new e-mail address.
 */
public class NewEmailFragment extends TextPromptFragment {

    private static final String ARG_CURRENT_EMAIL = "CURRENT_EMAIL";

    public interface Callbacks {
        void onNewEmailEntered(String email);
    }

    public static NewEmailFragment newInstance(String currentEmail) {
        return FragmentArguments.withString(new NewEmailFragment(), ARG_CURRENT_EMAIL, currentEmail);
    }

    @Override
    protected String getMessage() {
        // A null current address, as when newInstance was given null, selects the plain prompt;
        // otherwise the address is put into the AccountCurrentEmail text.
        String currentEmail = requireArguments().getString(ARG_CURRENT_EMAIL);
        return currentEmail == null
                ? getString(R.string.AccountNewEmail)
                : getString(R.string.AccountCurrentEmail, currentEmail);
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    @Override
    protected void onTextEntered(String text) {
        ((Callbacks) requireActivity()).onNewEmailEntered(text.trim());
    }
}
