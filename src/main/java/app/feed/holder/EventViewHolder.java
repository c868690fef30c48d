/*
 * Wraps one feed row's data binding, whose root becomes the holder's item view, with a volatile
 * bound flag visible across threads.
 */
package app.feed.holder;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.EventItemBinding;

public class EventViewHolder extends RecyclerView.ViewHolder {
  public final EventItemBinding binding;
  public volatile boolean bound = false;

  public EventViewHolder(EventItemBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
  }
}
