/*
 * An AlertDialog whose only content is a message set to the app_name string.
 */
package app.shared.core.ui.welcome.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.norlenex.nubo.R;

/**
 * Greets a new user.
 */
public class WelcomeDialog extends AlertDialog {

    public WelcomeDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.app_name));
    }
}
