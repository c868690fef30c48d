package app.dashboard.listener;

import android.view.View;

/**
 * Told of a tap on one of a camera row's actions.
 */
public interface ItemActionListener {

    void onItemAction(View view, int position);
}
