/*
 * Prompts for a new password and passes the entered text, untrimmed unlike the e-mail prompt, to
 * the hosting activity; that activity must implement Callbacks or the cast throws
 * ClassCastException, and the prompt keeps its default input type.
 */
package core.mobile.app.ui.account.password;

import com.norlenex.nubo.R;

import core.mobile.app.ui.account.TextPromptFragment;

/**
 * Asks for the account's new password.
 */
public class NewPasswordFragment extends TextPromptFragment {

    public interface Callbacks {
        void onNewPasswordEntered(String password);
    }

    public static NewPasswordFragment newInstance() {
        return new NewPasswordFragment();
    }

    @Override
    protected String getMessage() {
        return getString(R.string.AccountNewPassword);
    }

    @Override
    protected void onTextEntered(String text) {
        ((Callbacks) requireActivity()).onNewPasswordEntered(text);
    }
}
