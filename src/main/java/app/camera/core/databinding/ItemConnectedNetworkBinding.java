/*
 * Looks up, once, the four views of the connected-network row under the given root, which
 * ActivityWifiListBinding passes as its connected_network view.
 */
package app.camera.core.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenex.nubo.R;

import app.databinding.ViewsBinding;

/** Binding of item_connected_network: the network a camera is connected to. */
public class ItemConnectedNetworkBinding extends ViewsBinding {

    public final TextView ssidText;
    public final ImageView checkIcon;
    public final ImageView lockIcon;
    public final ImageView signalIcon;

    /**
     * findViewById searches only root and its descendants, and a field is left null for any id not
     * found there.
     */
    public ItemConnectedNetworkBinding(View root) {
        super(null, root);
        ssidText = root.findViewById(R.id.ssid_text);
        checkIcon = root.findViewById(R.id.check_icon);
        lockIcon = root.findViewById(R.id.lock_icon);
        signalIcon = root.findViewById(R.id.signal_icon);
    }
}
