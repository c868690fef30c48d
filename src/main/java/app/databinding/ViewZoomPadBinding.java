package app.databinding;

import android.view.View;

import com.norlenex.nubo.R;

/** The views of layout view_zoom_pad (the live view's zoom buttons). */
public class ViewZoomPadBinding extends ViewsBinding {

    public final View zoomInButton;
    public final View zoomOutButton;

    public ViewZoomPadBinding(View root) {
        super(null, root);
        zoomInButton = root.findViewById(R.id.zoom_in_button);
        zoomOutButton = root.findViewById(R.id.zoom_out_button);
    }
}
