/*
 * Shows check boxes for a zone's event types and its cameras, loads which are ticked from
 * FeedFilterPreferences, and on each tick saves that group and emits both groups to whoever
 * observes. newInstance puts the zone id in the arguments. onCreateView loads both groups into
 * selection before any check box is built, and every box's listener edits that shared map in
 * place. The done button completes the stream, and onDestroyView drops the one-shot camera
 * subscription.
 */
package app.shared.core.ui.filter.view;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.data.model.AddedCamera;
import app.feed.filter.TypeLabelResolver;
import app.shared.core.common.logging.Logger2;
import app.shared.core.data.local.prefs.FeedFilterPreferences;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.Set;

/**
 * The feed's filter panel for a zone: its cameras (group 0, by MAC address) and the event types
 * (group 1), each to tick. The choices are kept in FeedFilterPreferences and go out at each
 * change; the stream completes when the panel is closed with its button.
 */
public class FeedFilterFragment extends Fragment {

    private static final String TAG = "FeedFilterFragment";
    private static final String ARG_ZONE_ID = "ZONE_ID";

    /**
     * A PublishSubject replays nothing, so a subscriber gets only changes made after it subscribes
     * and never receives the stored choices on subscribe; once onComplete has run, later onNext
     * calls are ignored.
     */
    private final PublishSubject<SparseArray<Set<String>>> selectedFilters = PublishSubject.create();
    /**
     * Maps the group index (0 cameras, 1 types) to the ticked values. It is filled in onCreateView
     * before any check box reads it, and the same object is edited and emitted at every tick.
     */
    private final SparseArray<Set<String>> selection = new SparseArray<>();
    private FeedFilterPreferences preferences;
    private long zoneId;
    /**
     * The camera list subscription, kept so onDestroyView can dispose it.
     */
    private Disposable cameras;

    public static FeedFilterFragment newInstance(long zoneId) {
        FeedFilterFragment fragment = new FeedFilterFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ZONE_ID, zoneId);
        fragment.setArguments(args);
        return fragment;
    }

    /** Both groups' choices at each change; completes when the panel is closed. */
    public Observable<SparseArray<Set<String>>> observeSelectedFilters() {
        return selectedFilters;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feed_filter, container, false);
        // Both groups must be loaded here, before addChoice runs, because each box reads and edits
        // selection.get(group). The returned sets are fresh HashSets, so editing them changes
        // nothing stored until setSelectedFilters is called.
        zoneId = getArguments().getLong(ARG_ZONE_ID);
        preferences = M2Application.getDataComponent().getFeedFilterPreferences();
        selection.put(0, preferences.getSelectedFilters(zoneId, 0));
        selection.put(1, preferences.getSelectedFilters(zoneId, 1));

        LinearLayout types = root.findViewById(R.id.filter_types_container);
        TypeLabelResolver labels = new TypeLabelResolver(getContext());
        for (String type : TypeLabelResolver.TYPES) {
            addChoice(types, 1, type, labels.getLabel(type));
        }
        LinearLayout cameraChoices = root.findViewById(R.id.filter_cameras_container);
        // take(1) builds the camera boxes from the first list only; cameras added or removed later
        // get no box until the view is made again.
        cameras = M2Application.getCameraRepository().observeCameras(zoneId).take(1).subscribe(list -> {
            for (AddedCamera camera : list) {
                addChoice(cameraChoices, 0, camera.getMac(), camera.getDisplayName());
            }
        }, error -> Logger2.error(TAG, "observeCameras()::Failed", error));
        // Completing tells the observer the panel is done; a box ticked after this is still saved
        // but no longer emitted.
        root.findViewById(R.id.filter_done_button).setOnClickListener(view -> selectedFilters.onComplete());
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the camera subscription if the first list has not come yet, so no box is added
        // after the view is gone.
        cameras.dispose();
    }

    private void addChoice(LinearLayout container, int group, String value, String label) {
        CheckBox choice = new CheckBox(container.getContext());
        choice.setText(label);
        // A box starts ticked when its value is among the stored ones for its group.
        choice.setChecked(selection.get(group).contains(value));
        choice.setOnCheckedChangeListener((view, checked) -> {
            if (checked) {
                selection.get(group).add(value);
            } else {
                selection.get(group).remove(value);
            }
            // The whole group is saved on every tick. setSelectedFilters stores a copy, so later
            // edits to selection do not change what was saved.
            preferences.setSelectedFilters(zoneId, group, selection.get(group));
            // Emits the shared SparseArray itself, not a copy, so a subscriber that keeps it sees
            // later ticks in it. Example: ticking a camera adds its MAC to group 0, saves group 0
            // for the zone, and emits both groups.
            selectedFilters.onNext(selection);
        });
        container.addView(choice);
    }
}
