package app.feed.filter;

/**
 * The text shown for a value.
 */
public interface EventLabelResolver {

    String getLabel(String value);
}
