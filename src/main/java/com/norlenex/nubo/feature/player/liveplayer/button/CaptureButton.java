package com.norlenex.nubo.feature.player.liveplayer.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatButton;

/**
 * The live view's capture (snapshot) button: active, and so clickable, while there is a stream to
 * capture; shown and hidden with the other controls.
 */
public class CaptureButton extends AppCompatButton {

    private static final int FADE_DURATION_MS = 100;
    private static final int PRESS_DURATION_MS = 150;
    private static final float PRESSED_SCALE = 0.8f;

    @DrawableRes
    private int activeBackground;
    @DrawableRes
    private int inactiveBackground;

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The backgrounds of the active and of the inactive button. */
    public void setTransitionBackgrounds(@DrawableRes int activeBackground, @DrawableRes int inactiveBackground) {
        this.activeBackground = activeBackground;
        this.inactiveBackground = inactiveBackground;
        setBackgroundResource(isEnabled() ? activeBackground : inactiveBackground);
    }

    public void activate() {
        setEnabled(true);
        setBackgroundResource(activeBackground);
    }

    public void deactivate() {
        setEnabled(false);
        setBackgroundResource(inactiveBackground);
    }

    /** Back to the start: inactive, with no animation running. */
    public void dismiss() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        deactivate();
    }

    public void show() {
        animate().alpha(1f).setDuration(FADE_DURATION_MS);
    }

    public void hide() {
        animate().alpha(0f).setDuration(FADE_DURATION_MS);
    }

    /** The button shrinks and comes back, as a shutter would. */
    public void playCaptureAnimation() {
        animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(PRESS_DURATION_MS)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION_MS));
    }
}
