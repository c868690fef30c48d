/*
 * Row holder for the Wi-Fi list: keeps the inflated binding and hands out its action icon, name
 * text and signal icon views so the adapter can set them directly.
 */
package app.wifi.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.client.databinding.WifiItemBinding;

public class WifiNetworkViewHolder extends RecyclerView.ViewHolder {

    private WifiItemBinding binding;

    public WifiNetworkViewHolder(WifiItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public ImageView getActionIcon() {
       return binding.actionIcon;
    }

    public TextView getNameText() {
        return binding.nameText;
    }

    public ImageView getSignalIcon() {
        return binding.signalIcon;
    }
}
