package androidx.databinding;

import android.view.View;

import com.norlenex.nubo.R;

import app.databinding.LiveViewBinding;
import app.main.core.databinding.FragmentSetAreaBinding;

import core.mobile.app.databinding.ActivityDoorbellRingingBinding;

/**
 * Maps the app's layouts to their binding classes (written by hand: no binding classes are
 * generated here). DataBindingUtil looks bindings up here.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_set_area) {
            return new FragmentSetAreaBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.dialog_live_view) {
            return new LiveViewBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_doorbell_ringing) {
            return new ActivityDoorbellRingingBinding(bindingComponent, view);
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
