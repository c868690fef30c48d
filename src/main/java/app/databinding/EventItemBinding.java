package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.norlenex.nubo.R;

/**
 * The views of layout item_event, a row of the event feed.
 */
public class EventItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView cameraText;
    @NonNull
    public final TextView typeText;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final View menuButton;

    private EventItemBinding(View root) {
        super(null, root, 0);
        cameraText = root.findViewById(R.id.event_camera_text);
        typeText = root.findViewById(R.id.event_type_text);
        timeText = root.findViewById(R.id.event_time_text);
        menuButton = root.findViewById(R.id.event_menu_view);
    }

    @NonNull
    public static EventItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new EventItemBinding(inflater.inflate(R.layout.item_event, parent, attachToParent));
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
