package app.feed.filter;

import android.content.Context;

/**
 * The label of an event type that a camera reports, as the feed's filter panel lists it: the
 * same label as the feed shows.
 */
public class CameraLabelResolver extends TypeLabelResolver {

    public CameraLabelResolver(Context context) {
        super(context);
    }
}
