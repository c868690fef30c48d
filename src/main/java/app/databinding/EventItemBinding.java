/*
 * Inflates the event feed row and holds its views found by id, so an adapter can build a row
 * through inflate and then fill the camera, type and time texts and hook up the menu button.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlenex.nubo.R;

/**
 * The views of layout item_event, a row of the event feed.
 */
public class EventItemBinding extends ViewsBinding {

    @NonNull
    public final TextView cameraText;
    @NonNull
    public final TextView typeText;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final View menuButton;

    /**
     * Private, so inflate is the only way to build one; null is passed as the data-binding
     * component.
     */
    private EventItemBinding(View root) {
        super(null, root);
        cameraText = root.findViewById(R.id.event_camera_text);
        typeText = root.findViewById(R.id.event_type_text);
        timeText = root.findViewById(R.id.event_time_text);
        menuButton = root.findViewById(R.id.event_menu_view);
    }

    @NonNull
    public static EventItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new EventItemBinding(inflater.inflate(R.layout.item_event, parent, attachToParent));
    }
}
