package com.norlenex.nubo.feature.common.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows that work is going on: while loading it is dimmed and takes no taps.
 */
public class LoadingButtonView extends AppCompatButton {

    private boolean loading;

    public LoadingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        loading = true;
        setEnabled(false);
        setAlpha(0.5f);
    }

    /**
     * @param failed true when the work ended in an error
     */
    public void stopLoading(boolean failed) {
        loading = false;
        setEnabled(true);
        setAlpha(1f);
    }

    public void removeElevation() {
        setElevation(0);
        setStateListAnimator(null);
    }
}
