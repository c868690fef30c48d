package app.core.client.feature.home.zones.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The swipes on the zone rows (in the given directions; rows are not dragged), as a stream of the
 * swiped rows.
 */
public class ZoneEventSource extends ItemTouchHelper.SimpleCallback {

    private final PublishSubject<RecyclerView.ViewHolder> swipes = PublishSubject.create();

    public ZoneEventSource(int dragDirections, int swipeDirections) {
        super(dragDirections, swipeDirections);
    }

    public Observable<RecyclerView.ViewHolder> getSwipeStream() {
        return swipes;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        swipes.onNext(viewHolder);
    }
}
