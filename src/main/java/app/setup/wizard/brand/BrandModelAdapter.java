/*
 * A RecyclerView adapter lists a fixed set of strings, one TextView row each, and emits the string
 * of a tapped row through clicks(). The list is copied once in the constructor and never changed
 * afterwards.
 */
package app.setup.wizard.brand;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class BrandModelAdapter extends RecyclerView.Adapter<BrandModelAdapter.BrandViewHolder> {
    /**
     * addAll copies the caller's elements into this list, so later changes to the caller's list do
     * not alter the rows.
     */
    private final List<String> items = new ArrayList<>();
    /**
     * Subscribers receive only the clicks that happen after they subscribe.
     */
    private final Subject<String> clickSubject = PublishSubject.create();

    public BrandModelAdapter(List<String> items) {
        this.items.addAll(items);
    }

    private void onItemClicked(String model, View view) {
        clickSubject.onNext(model);
    }

    // Events

    public Subject<String> clicks() {
        return clickSubject;
    }

    // VH

    public static class BrandViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public BrandViewHolder(View rootView) {
            super(rootView);
            // The cast requires the root of item_brand_model to be a TextView; any other root type
            // throws ClassCastException here.
            label = (TextView) rootView;
        }
    }

    // Overrides

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BrandViewHolder holder, int position) {
        final String item = items.get(position);
        holder.label.setText(item);
        // The listener is set again on every bind, so a recycled holder emits the string of its
        // current position, not its earlier one.
        holder.label.setOnClickListener(view -> onItemClicked(item, view));
    }

    @Override
    @NonNull
    public BrandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_brand_model, parent, false);
        return new BrandViewHolder(view);
    }
}
