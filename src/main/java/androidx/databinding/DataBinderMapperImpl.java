package androidx.databinding;

import android.view.View;

import com.norlenex.nubo.R;

import app.camera.core.databinding.ActivityWifiListBinding;
import app.core.client.databinding.WifiItemBinding;

/**
 * What DataBindingUtil looks the app's bindings up in: the binding class of each layout that is
 * bound (the build generates none; the bindings are written by hand).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_wifi_list) {
            return new ActivityWifiListBinding(view);
        } else if (layoutId == R.layout.item_wifi_network) {
            return new WifiItemBinding(view);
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
