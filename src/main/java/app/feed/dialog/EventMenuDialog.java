/*
 * Builds a dialog for one event, titled with the event type's label and its formatted date and
 * time joined by a comma. Its single action hands the event to the clip downloader and closes the
 * dialog.
 */
package app.feed.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.data.download.ClipDownloader;
import com.norlenex.nubo.data.model.events.CameraEvent;

import app.feed.filter.TypeLabelResolver;
import app.util.DateFormats;

/**
 * An event's menu in the feed: download the event's clip.
 */
public class EventMenuDialog extends Dialog {

    private final CameraEvent event;

    public EventMenuDialog(Activity activity, CameraEvent event) {
        super(activity);
        this.event = event;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before the findViewById lookups below, or they find nothing.
        setContentView(R.layout.dialog_event_menu);
        ((TextView) findViewById(R.id.event_menu_title)).setText(
                new TypeLabelResolver(getContext()).getLabel(event.getEventType()) + ", "
                        + DateFormats.getDateTimeFormat(getContext()).format(event.getDate()));
        findViewById(R.id.event_menu_download).setOnClickListener(view -> {
            ClipDownloader.download(getContext(), event);
            // Closes as soon as the download is handed off, without waiting for it to finish.
            dismiss();
        });
    }
}
