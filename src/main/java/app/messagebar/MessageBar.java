package app.messagebar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norlenex.nubo.R;

import app.shared.core.threading.MainThreadRunner;

/**
 * A one-line message over a screen, in the container given: a hint that goes after a while, one
 * that stays, or an error (which stays). Callable from any thread.
 */
public class MessageBar {

    private static final long SHOW_DURATION_MS = 3000L;

    private final ViewGroup container;
    private final TextView textView;
    private final Runnable hideTask = this::hideNow;

    public MessageBar(ViewGroup container) {
        this.container = container;
        textView = new TextView(container.getContext());
        textView.setId(R.id.message_bar_text);
        textView.setPadding(24, 12, 24, 12);
        container.addView(textView);
        container.setVisibility(View.GONE);
    }

    /** Shows the message for a few seconds. */
    public void show(String message) {
        MainThreadRunner.run(() -> {
            showNow(message, R.color.dark);
            container.postDelayed(hideTask, SHOW_DURATION_MS);
        });
    }

    /** Shows the message until it is hidden or replaced. */
    public void showPersistent(String message) {
        MainThreadRunner.run(() -> showNow(message, R.color.dark));
    }

    /** Shows the error until it is hidden or replaced. */
    public void showError(String message) {
        MainThreadRunner.run(() -> showNow(message, R.color.error_red));
    }

    public void hide() {
        MainThreadRunner.run(this::hideNow);
    }

    private void showNow(String message, int backgroundColor) {
        container.removeCallbacks(hideTask);
        textView.setText(message);
        textView.setTextColor(ContextCompat.getColor(container.getContext(), R.color.white));
        textView.setBackgroundColor(ContextCompat.getColor(container.getContext(), backgroundColor));
        container.setVisibility(View.VISIBLE);
    }

    private void hideNow() {
        container.removeCallbacks(hideTask);
        container.setVisibility(View.GONE);
    }
}
