package androidx.databinding;

import android.view.View;

import com.norlenex.nubo.R;

import app.databinding.FragmentDashboardBinding;

/**
 * Maps the app's data-bound layouts to their binding classes (written by hand here, as no
 * binding classes are generated), for DataBindingUtil.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_dashboard) {
            return new FragmentDashboardBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
