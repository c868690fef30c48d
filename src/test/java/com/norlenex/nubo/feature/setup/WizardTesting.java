package com.norlenex.nubo.feature.setup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.start.Ui;

/** The user's part in a wizard: taps on what the screen shows, text typed in the step's field. */
public final class WizardTesting {

    private WizardTesting() {
    }

    /** Waits until the screen shows the text, then taps it (or the row that holds it). */
    public static void tap(Activity activity, String text) throws InterruptedException {
        View[] found = new View[1];
        Ui.waitUntil(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static void tap(Activity activity, int textRes) throws InterruptedException {
        tap(activity, activity.getString(textRes));
    }

    /** Waits until the step shown has a text field, then types the text in it. */
    public static void type(WizardActivity wizard, String text) throws InterruptedException {
        EditText[] input = new EditText[1];
        Ui.waitUntil(() -> wizard.getCurrentFragment() != null && wizard.getCurrentFragment().getView() != null
                && (input[0] = wizard.getCurrentFragment().getView().findViewById(R.id.step_input)).isShown());
        input[0].setText(text);
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(Activity activity, String text) throws InterruptedException {
        Ui.waitUntil(() -> find(activity.getWindow().getDecorView(), text) != null);
    }

    /** The shown text view with that text, or null. */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
