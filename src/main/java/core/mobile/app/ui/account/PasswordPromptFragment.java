/*
 * Shows the password prompt with a message carried in the fragment's arguments, and passes the
 * entered text to the hosting activity.
 */
package core.mobile.app.ui.account;

/**
 * Asks for the account's current password, to confirm a change.
 */
public class PasswordPromptFragment extends TextPromptFragment {

    private static final String ARG_MESSAGE = "MESSAGE";

    public interface Callbacks {
        void onCurrentPasswordEntered(String password);
    }

    public static PasswordPromptFragment newInstance(String message) {
        return FragmentArguments.withString(new PasswordPromptFragment(), ARG_MESSAGE, message);
    }

    @Override
    protected String getMessage() {
        return requireArguments().getString(ARG_MESSAGE);
    }

    /**
     * The hosting activity must implement Callbacks, or this cast throws on submit.
     */
    @Override
    protected void onTextEntered(String text) {
        ((Callbacks) requireActivity()).onCurrentPasswordEntered(text);
    }
}
