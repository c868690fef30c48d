package androidx.databinding;

import android.view.View;

import com.norlenex.nubo.R;

import app.databinding.FragmentDashboardBinding;
import app.camera.core.databinding.ActivityWifiListBinding;
import app.core.client.databinding.WifiItemBinding;
import app.databinding.LiveViewBinding;
import app.main.core.databinding.FragmentSetAreaBinding;
import core.mobile.app.databinding.ActivityDoorbellRingingBinding;
import core.module.app.databinding.WizardBinding;

/**
 * The app's layouts and their binding classes, for DataBindingUtil (which looks bindings up here;
 * the data binding compiler would generate this class). Each layout bound through DataBindingUtil
 * has its case below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_wizard:
                return new WizardBinding(bindingComponent, view);
            case R.layout.fragment_set_area:
                return new FragmentSetAreaBinding(bindingComponent, view);
            case R.layout.fragment_dashboard:
                return new FragmentDashboardBinding(bindingComponent, view);
            case R.layout.activity_wifi_list:
                return new ActivityWifiListBinding(view);
            case R.layout.item_wifi_network:
                return new WifiItemBinding(view);
            case R.layout.dialog_live_view:
                return new LiveViewBinding(bindingComponent, view);
            case R.layout.activity_doorbell_ringing:
                return new ActivityDoorbellRingingBinding(bindingComponent, view);
            default:
                return null;
        }
    }

    /** Layouts with a merge root are bound from several views; none is mapped. */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /** Bindings are not found by their layout's tag. */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    /** No layout binds variables. */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
