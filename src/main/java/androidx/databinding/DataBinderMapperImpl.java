package androidx.databinding;

import android.view.View;

import com.norlenex.nubo.R;

import app.camera.core.databinding.ActivityWifiListBinding;
import app.core.client.databinding.WifiItemBinding;
import app.main.core.databinding.FragmentSetAreaBinding;

/**
 * Maps the app's layouts to their binding classes (written by hand: no binding classes are
 * generated here). DataBindingUtil looks bindings up here.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_set_area) {
            return new FragmentSetAreaBinding(bindingComponent, view);
        } else if (layoutId == R.layout.activity_wifi_list) {
            return new ActivityWifiListBinding(view);
        } else if (layoutId == R.layout.item_wifi_network) {
            return new WifiItemBinding(view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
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
