package app.common.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the app's alert dialogs: a title, a message and one button, which closes the dialog and
 * then runs its listener, if one is set.
 */
public class AlertDialogBuilder {

    private final Context context;
    private String title;
    private String message;
    private String buttonText;
    private Runnable buttonClickListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public AlertDialogBuilder setButtonClickListener(Runnable buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
        return this;
    }

    /** A platform builder set up with this dialog's parts, to be changed further or created. */
    public AlertDialog.Builder configure() {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, (dialog, which) -> {
                    if (buttonClickListener != null) {
                        buttonClickListener.run();
                    }
                });
    }

    public Dialog build() {
        return configure().create();
    }
}
