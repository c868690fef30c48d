package androidx.databinding;

import android.view.View;

import com.norlenex.nubo.R;

import app.databinding.LiveViewBinding;

import core.mobile.app.databinding.ActivityDoorbellRingingBinding;

/**
 * What data binding's generated mapper does for DataBindingUtil: maps each layout that the code
 * inflates through DataBindingUtil to its (hand-written) binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.dialog_live_view:
                return new LiveViewBinding(component, view);
            case R.layout.activity_doorbell_ringing:
                return new ActivityDoorbellRingingBinding(component, view);
            default:
                return null;
        }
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
