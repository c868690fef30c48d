package app.feed.listener;

/**
 * Told of taps on the feed's event rows.
 */
public interface EventItemListener {

    void onItemClick(int position);

    void onItemMenuClick(int position);
}
