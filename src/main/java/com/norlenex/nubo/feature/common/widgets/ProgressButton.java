package com.norlenex.nubo.feature.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.norlenex.nubo.R;

/**
 * A button that shows that the work it started is in progress: while busy it takes no clicks and
 * says so instead of its own text.
 */
public class ProgressButton extends AppCompatButton {

    private CharSequence idleText;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startProgress() {
        if (idleText == null) {
            idleText = getText();
        }
        setEnabled(false);
        setText(R.string.InProgress);
    }

    /** Shows the button's own text again; it takes clicks again when enabled is true. */
    public void stopProgress(boolean enabled) {
        if (idleText != null) {
            setText(idleText);
            idleText = null;
        }
        setEnabled(enabled);
    }
}
