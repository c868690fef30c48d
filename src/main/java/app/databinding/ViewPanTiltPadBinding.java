/*
 * Finds the pad's four direction buttons once, in the constructor, and keeps them as fields; a
 * field is null if its id is not in the inflated view.
 */
package app.databinding;

import android.view.View;

import com.norlenex.nubo.R;

/** The views of layout view_pan_tilt_pad (the live view's pan and tilt buttons). */
public class ViewPanTiltPadBinding extends ViewsBinding {

    public final View leftButton;
    public final View rightButton;
    public final View upButton;
    public final View downButton;

    public ViewPanTiltPadBinding(View root) {
        // Passes no binding component, since the base binds no variables.
        super(null, root);
        leftButton = root.findViewById(R.id.left_button);
        rightButton = root.findViewById(R.id.right_button);
        upButton = root.findViewById(R.id.up_button);
        downButton = root.findViewById(R.id.down_button);
    }
}
