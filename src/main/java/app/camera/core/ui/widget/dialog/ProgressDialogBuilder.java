package app.camera.core.ui.widget.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds a progress dialog: a message, with a spinner if asked for, that only the app closes.
 */
public class ProgressDialogBuilder {

    private final Context context;
    private boolean spinner;
    private String message;

    public ProgressDialogBuilder(Context context) {
        this.context = context;
    }

    public ProgressDialogBuilder showSpinner() {
        spinner = true;
        return this;
    }

    public ProgressDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public Dialog build() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(spinner);
        dialog.setCancelable(false);
        return dialog;
    }
}
