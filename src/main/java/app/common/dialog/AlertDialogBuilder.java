package app.common.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norlenex.nubo.R;

/**
 * Builds the app's alert dialogs: a title, a message and one button (the positive one), and a
 * negative button where it is shown. A button closes the dialog and then runs its listener, if one
 * is set.
 */
public class AlertDialogBuilder {

    private final Context context;
    private String title;
    private String message;
    private String buttonText;
    private Runnable buttonClickListener;
    private boolean cancelable = true;
    private boolean negativeButtonShown;
    private String negativeText;
    private Runnable negativeAction;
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

    public AlertDialogBuilder setPositiveText(String positiveText) {
        return setButtonText(positiveText);
    }

    public AlertDialogBuilder setPositiveAction(Runnable positiveAction) {
        return setButtonClickListener(positiveAction);
    }

    /** Whether Back or a touch outside closes the dialog; it does unless set otherwise. */
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** A click on a button closes the dialog, which is what its buttons do anyway. */
    public AlertDialogBuilder dismissOnClick() {
        return this;
    }

    public AlertDialogBuilder showNegativeButton() {
        negativeButtonShown = true;
        return this;
    }

    public AlertDialogBuilder setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public AlertDialogBuilder setNegativeAction(Runnable negativeAction) {
        this.negativeAction = negativeAction;
        return this;
    }

    /** Fills in what was left out: a negative button without a text is Cancel. */
    public AlertDialogBuilder prepare() {
        if (negativeButtonShown && negativeText == null) {
            negativeText = context.getString(android.R.string.cancel);
        }
        return this;
    }

    /** A platform builder set up with this dialog's parts, to be changed further or created. */
    public AlertDialog.Builder configure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeResId)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, (dialog, which) -> run(buttonClickListener));
        if (negativeButtonShown) {
            builder.setNegativeButton(negativeText, (dialog, which) -> run(negativeAction));
        }
        return builder;
    }

    public Dialog build() {
        return configure().create();
    }

    private static void run(Runnable listener) {
        if (listener != null) {
            listener.run();
        }
    }
}
