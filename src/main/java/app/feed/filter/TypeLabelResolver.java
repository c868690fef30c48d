package app.feed.filter;

import android.content.Context;

import com.norlenex.nubo.R;

/**
 * The label of an event type; an unknown type is shown as it is.
 */
public class TypeLabelResolver implements EventLabelResolver {

    /** The event types that cameras report, with their labels. */
    public static final String[] TYPES = {"motion", "sound", "doorbell"};
    private static final int[] LABELS = {R.string.EventTypeMotion, R.string.EventTypeSound, R.string.EventTypeDoorbell};

    private final Context context;

    public TypeLabelResolver(Context context) {
        this.context = context;
    }

    @Override
    public String getLabel(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return context.getString(LABELS[i]);
            }
        }
        return type;
    }
}
