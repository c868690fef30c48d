package app.ui.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenex.nubo.R;

/**
 * Sets up the app's purple buttons.
 */
public final class ButtonHelper {

    private ButtonHelper() {
    }

    /** Gives the purple button in the container its text. */
    public static void setupButton(ViewGroup container, String text) {
        ((TextView) container.findViewById(R.id.layout_purple_button_view)).setText(text);
    }
}
