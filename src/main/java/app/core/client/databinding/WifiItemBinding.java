/*
 * Looks up, once, the three views of one Wi-Fi list row under its root; the mapper builds it from
 * the view alone, so the parent gets no binding component.
 */
package app.core.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenex.nubo.R;

import app.databinding.ViewsBinding;

/** Binding of item_wifi_network: one network of a Wi-Fi list. */
public class WifiItemBinding extends ViewsBinding {

    public final ImageView actionIcon;
    public final TextView nameText;
    public final ImageView signalIcon;

    /**
     * A field is left null for any id absent under root.
     */
    public WifiItemBinding(View root) {
        super(null, root);
        actionIcon = root.findViewById(R.id.action_icon);
        nameText = root.findViewById(R.id.name_text);
        signalIcon = root.findViewById(R.id.signal_icon);
    }
}
