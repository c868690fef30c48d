/*
 * Finds the set-area screen's controls from the root once, in the constructor, and groups the
 * progress indicator's two views in a nested holder. Every id is searched within the same inflated
 * root, so a missing one leaves its field null.
 */
package app.main.core.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.widgets.ProgressButton;

import app.databinding.ViewsBinding;

/**
 * The views of layout fragment_set_area (written by hand; the layout binds no variables).
 */
public class FragmentSetAreaBinding extends ViewsBinding {

    /** The loading indicator over the map. */
    public static class ProgressLayout {
        public final View progressContainer;
        public final ImageView progressImage;

        /**
         * Package-private: only the enclosing binding creates it, from the binding's own root.
         */
        ProgressLayout(View root) {
            progressContainer = root.findViewById(R.id.progress_container);
            progressImage = root.findViewById(R.id.progress_image);
        }
    }

    public final View backButton;
    public final View contentLayout;
    public final View myLocationButton;
    public final ProgressButton confirmButton;
    public final ProgressLayout progressLayout;

    public FragmentSetAreaBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        backButton = root.findViewById(R.id.back_button);
        contentLayout = root.findViewById(R.id.content_layout);
        myLocationButton = root.findViewById(R.id.my_location_button);
        confirmButton = root.findViewById(R.id.confirm_button);
        // The progress views are looked up from the same root as the rest, not from a separate
        // included view.
        progressLayout = new ProgressLayout(root);
    }
}
