package app.camera.core.ui.widget.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh around one scrolling view: a pull starts a refresh only when the listener says
 * it can; the listener then shows the refresh its own way.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();

        boolean canRefresh();
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        setOnChildScrollUpCallback((parent, child) -> !listener.canRefresh());
        setOnRefreshListener(() -> {
            setRefreshing(false);
            listener.onRefresh();
        });
    }
}
