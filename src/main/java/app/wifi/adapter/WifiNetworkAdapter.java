/*
 * Shows WifiStatus items in a RecyclerView, styling each row from its network type, signal
 * strength and highlight flag. setNetworks replaces the whole list, while the mark and remove
 * methods change one entry and notify only that row. Row clicks reach the WifiItemListener as
 * adapter positions, and callers can turn those back into items with getNetwork.
 */
package app.wifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.data.model.WifiStatus;

import app.core.client.databinding.WifiItemBinding;
import app.core.client.feature.common.listener.WifiItemListener;
import app.core.client.resources.ResourceColors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiNetworkAdapter extends RecyclerView.Adapter<WifiNetworkViewHolder> {

    /**
     * Holds the same WifiStatus objects the caller passed in, so setNetworkType in the mark
     * methods changes the caller's objects too.
     */
    private List<WifiStatus> mWifiNetworks;
    private WifiItemListener mItemListener;

    public WifiNetworkAdapter(WifiItemListener mItemListener) {
        this.mItemListener = mItemListener;
        this.mWifiNetworks = new CopyOnWriteArrayList<>();
    }

    private void onItemClicked(int position, View view) {
        mItemListener.onItemClick(position);
    }

    /**
     * Makes the signal view visible and picks one of three images by strength; type 2 rows skip
     * this and put a cross image in the same view.
     */
    private void setSignalIcon(WifiStatus wifiStatus, WifiNetworkViewHolder holder) {
        holder.getSignalIcon().setVisibility(View.VISIBLE);
        switch (wifiStatus.getSignalStrength()) {
            case Low:
                holder.getSignalIcon().setImageResource(R.drawable.wifi_set_and_1);
                break;
            case Medium:
                holder.getSignalIcon().setImageResource(R.drawable.wifi_set_and_2);
                break;
            case High:
                holder.getSignalIcon().setImageResource(R.drawable.wifi_set_and_3);
                break;
        }
    }

    /**
     * Finds the first entry equal to wifiStatus under equals, sets its type to 1 and redraws only
     * that row; with no match nothing changes.
     */
    public void markNetworkForgotten(WifiStatus wifiStatus) {
        for (int i = 0; i < mWifiNetworks.size(); i++) {
            WifiStatus n = mWifiNetworks.get(i);
            if (n.equals(wifiStatus)) {
                n.setNetworkType(1);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Like markNetworkForgotten but matches on network id ignoring case, so "Abc" matches "ABC";
     * id must not be null, because equalsIgnoreCase is called on it.
     */
    public void markNetworkForgottenById(String id) {
        for (int i = 0; i < mWifiNetworks.size(); i++) {
            WifiStatus n = mWifiNetworks.get(i);
            if (id.equalsIgnoreCase(n.getNetworkId())) {
                n.setNetworkType(1);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Returns null rather than throwing for a position outside the list, such as -1 or size().
     */
    public WifiStatus getNetwork(int position){
        return position>=0 && position<mWifiNetworks.size()?mWifiNetworks.get(position):null;
    }

    @Override
    public int getItemCount() {
        return mWifiNetworks.size();
    }

    @Override
    public long getItemId(int position) {
        return mWifiNetworks.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull WifiNetworkViewHolder holder, int position) {
        final WifiStatus wifiStatus = mWifiNetworks.get(position);
        // Types 1 and 3 get dark text, and type 2 gets gray text with a cross. Each of these cases
        // hides the action icon first, so a recycled row doesn't keep it from an earlier item.
        final int state = wifiStatus.getNetworkType();

        // The click reports the row's current adapter position at the time of the click.
        holder.itemView.setOnClickListener(v -> {
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                onItemClicked(current, v);
            }
        });

        switch (state) {
            case 1:
                holder.getNameText().setText(wifiStatus.getSsid());
                holder.getNameText().setTextColor(ResourceColors.getColor(R.color.dark));
                holder.getActionIcon().setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.getNameText().setText(wifiStatus.getSsid());
                holder.getNameText().setTextColor(ResourceColors.getColor(R.color.cool_gray));
                holder.getActionIcon().setVisibility(View.INVISIBLE);
                holder.getSignalIcon().setImageResource(R.drawable.cross_set);
                break;
            case 3:
                holder.getNameText().setText(wifiStatus.getSsid());
                holder.getNameText().setTextColor(ResourceColors.getColor(R.color.dark));
                holder.getActionIcon().setVisibility(View.INVISIBLE);
                break;
        }

        //set level of Wifi signal
        if (state != 2) {
            setSignalIcon(wifiStatus, holder);
        }

        // Example: a highlighted type 3 row ends with dark text, a strength icon and a visible
        // action icon; the same row as type 2 keeps the action icon hidden.
        if (wifiStatus.isHighlighted() && state != 2) {
            holder.getActionIcon().setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public WifiNetworkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        WifiItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_wifi_network, parent, false);
        return new WifiNetworkViewHolder(binding);
    }

    /**
     * Matches with isSameNetwork rather than equals, removes only the first match and notifies its
     * index; a null item is ignored.
     */
    public void removeNetwork(WifiStatus item) {
        if (item != null) {
            for (int i=0;i<mWifiNetworks.size(); i++) {
                if (mWifiNetworks.get(i).isSameNetwork(item)){
                    mWifiNetworks.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to wifiNetworks itself
     * don't reach it; every row is redrawn, since no per-row diff is done.
     */
    public void setNetworks(List<WifiStatus> wifiNetworks) {
        mWifiNetworks.clear();
        mWifiNetworks.addAll(wifiNetworks);
        notifyDataSetChanged();
    }
}
