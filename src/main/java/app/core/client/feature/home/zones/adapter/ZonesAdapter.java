package app.core.client.feature.home.zones.adapter;

import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.klinker.android.peekview.PeekViewActivity;
import com.norlenex.nubo.R;
import com.norlenex.nubo.data.model.zone.Zone;

import app.core.client.feature.home.zones.model.ZoneDashboardModel;
import app.data.model.AddedCamera;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The zone rows of the zones dashboard: each zone's name and its cameras' names. A tap on a row
 * goes out on the click stream, a long press on the selection stream. A row swiped away is hidden
 * (in the hidden-zone map it shares with its fragment) until it is put back.
 */
public class ZonesAdapter extends RecyclerView.Adapter<ZonesAdapter.ZoneViewHolder> {

    private final PeekViewActivity activity;
    private final LongSparseArray<Boolean> hiddenZones;
    private final PublishSubject<Zone> clicks = PublishSubject.create();
    private final PublishSubject<Zone> selections = PublishSubject.create();
    private ZoneDashboardModel model = new ZoneDashboardModel(Collections.emptyList());

    public ZonesAdapter(PeekViewActivity activity, LongSparseArray<Boolean> hiddenZones) {
        this.activity = activity;
        this.hiddenZones = hiddenZones;
    }

    public Observable<Zone> getClickStream() {
        return clicks;
    }

    public Observable<Zone> getSelectionStream() {
        return selections;
    }

    /** The zones as the rows show them, filtered or not. */
    public ZoneDashboardModel getModel() {
        return model;
    }

    public void setModel(ZoneDashboardModel model) {
        this.model = model;
        notifyDataSetChanged();
    }

    /**
     * Called when the dashboard pauses. The rows hold no previews or work of their own here (the
     * peek previews are not built), so nothing needs to be let go of.
     */
    public void release() {
    }

    /** Swiped away: the row goes, and its zone is hidden. */
    public void removeAt(int index) {
        Zone zone = model.getZones().remove(index);
        hiddenZones.put(zone.getId(), true);
        notifyItemRemoved(index);
    }

    /** Undone: the zone is shown again where it was. */
    public void restoreAt(Zone zone, int index) {
        hiddenZones.remove(zone.getId());
        model.getZones().add(Math.min(index, model.getZones().size()), zone);
        notifyItemInserted(index);
    }

    /** Not deleted after all: the zone is shown again, at the end. */
    public void restoreZone(Zone zone) {
        hiddenZones.remove(zone.getId());
        model.getZones().add(zone);
        notifyItemInserted(model.getZones().size() - 1);
    }

    /** The swipe was refused: the row comes back. */
    public void revertPending(int index) {
        notifyItemChanged(index);
    }

    /** The cloud has deleted a hidden zone. */
    public void notifyDeleted() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return model.getZones().get(position).getId();
    }

    @Override
    public int getItemCount() {
        return model.getZones().size();
    }

    @NonNull
    @Override
    public ZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ZoneViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_zone, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneViewHolder holder, int position) {
        Zone zone = model.getZones().get(position);
        List<String> cameraNames = new ArrayList<>();
        for (AddedCamera camera : model.getCameraZones(zone.getId())) {
            cameraNames.add(camera.getName());
        }
        holder.nameText.setText(zone.getName());
        holder.camerasText.setText(TextUtils.join(", ", cameraNames));
        holder.itemView.setOnClickListener(view -> clicks.onNext(zone));
        holder.itemView.setOnLongClickListener(view -> {
            selections.onNext(zone);
            return true;
        });
    }

    static class ZoneViewHolder extends RecyclerView.ViewHolder {

        final TextView nameText;
        final TextView camerasText;

        ZoneViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.zone_name_text);
            camerasText = view.findViewById(R.id.zone_cameras_text);
        }
    }
}
