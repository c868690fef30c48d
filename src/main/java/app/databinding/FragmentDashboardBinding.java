package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

/**
 * The views of layout fragment_dashboard.
 */
public class FragmentDashboardBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView cameraList;
    @NonNull
    public final View offlineView;
    @NonNull
    public final View rootView;

    public FragmentDashboardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        cameraList = root.findViewById(R.id.camera_list);
        offlineView = root.findViewById(R.id.offline_view);
        rootView = root;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
