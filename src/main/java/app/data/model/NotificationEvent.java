package app.data.model;

import androidx.annotation.IntDef;

import com.norlenex.nubo.data.model.events.CameraEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A camera event that a notification opened, posted sticky on the bus for the feed: type
 * {@link #HIGHLIGHT} shows it in the list, {@link #PLAY} plays it.
 */
public class NotificationEvent {

    public static final int HIGHLIGHT = 1;
    public static final int PLAY = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({HIGHLIGHT, PLAY})
    public @interface Type {
    }

    private final CameraEvent event;
    private final int type;

    public NotificationEvent(CameraEvent event, @Type int type) {
        this.event = event;
        this.type = type;
    }

    public CameraEvent getEvent() {
        return event;
    }

    @Type
    public int getType() {
        return type;
    }
}
