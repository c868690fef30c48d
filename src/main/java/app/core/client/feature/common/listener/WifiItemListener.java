package app.core.client.feature.common.listener;

/** Told which row of a Wi-Fi network list was tapped. */
public interface WifiItemListener {
    void onItemClick(int position);
}
