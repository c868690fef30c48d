/*
 * Binds the Wi-Fi screen's views by id once, in the constructor, into public final fields. The
 * connected-network row gets its own nested binding, built over the included view.
 */
package app.camera.core.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

import app.camera.core.ui.widget.view.refresh.PullRefreshLayout;
import app.databinding.ViewsBinding;

/** Binding of activity_wifi_list: a camera's Wi-Fi screen. */
public class ActivityWifiListBinding extends ViewsBinding {

    public final View backButton;
    public final CompoundButton wifiSwitch;
    public final View connectedNetworkHeader;
    public final ItemConnectedNetworkBinding connectedNetwork;
    public final TextView messageText;
    public final PullRefreshLayout refreshLayout;
    public final RecyclerView wifiList;
    public final ImageView loadingImage;

    public ActivityWifiListBinding(View root) {
        // The parent gets no binding component, and DataBinderMapperImpl builds this binding from
        // the root view alone.
        super(null, root);
        backButton = root.findViewById(R.id.back_button);
        wifiSwitch = root.findViewById(R.id.wifi_switch);
        connectedNetworkHeader = root.findViewById(R.id.connected_network_header);
        // The view with id connected_network must exist, because its binding looks up its child
        // views inside it; a missing view fails here with a NullPointerException instead of
        // leaving a field null.
        connectedNetwork = new ItemConnectedNetworkBinding(root.findViewById(R.id.connected_network));
        messageText = root.findViewById(R.id.message_text);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        wifiList = root.findViewById(R.id.wifi_list);
        loadingImage = root.findViewById(R.id.loading_image);
    }
}
