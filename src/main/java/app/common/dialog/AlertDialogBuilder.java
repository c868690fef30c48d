package app.common.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norlenex.nubo.R;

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
    /** The dialog's theme; 0 is the context's own dialog theme. */
    private int themeResId;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /** Gives the dialog the app's own look (AppTheme.Dialog). */
    public AlertDialogBuilder applyDefaultStyle() {
        themeResId = R.style.AppTheme_Dialog;
        return this;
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
        return new AlertDialog.Builder(context, themeResId)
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
