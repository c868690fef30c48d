package app.liveplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The view a live stream is drawn on (through the surface of its texture).
 */
public class LiveVideoView extends TextureView {

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the view out and draws it again, with the latest frame. */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}
