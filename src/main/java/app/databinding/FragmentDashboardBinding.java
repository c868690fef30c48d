/*
 * Holds the dashboard fragment's camera list and offline view, found by id in the given root, and
 * keeps that root as rootView.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

/**
 * The views of layout fragment_dashboard.
 */
public class FragmentDashboardBinding extends ViewsBinding {

    @NonNull
    public final RecyclerView cameraList;
    @NonNull
    public final View offlineView;
    @NonNull
    public final View rootView;

    /**
     * Public, unlike the event row binding, so callers inflate the layout themselves and pass its
     * root here.
     */
    public FragmentDashboardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        cameraList = root.findViewById(R.id.camera_list);
        offlineView = root.findViewById(R.id.offline_view);
        rootView = root;
    }
}
