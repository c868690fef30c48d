/*
 * Collects the live view dialog's views by id from an inflated root so the player can reach them
 * as fields: the video surface and its overlays, the top and bottom bars with their buttons, a
 * message bar container, and two nested bindings for the zoom and pan-tilt pads. Each nested
 * binding wraps the container view found under its pad id.
 */
package app.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.player.liveplayer.button.CaptureButton;

import app.liveplayer.view.LiveVideoView;

/** The views of layout dialog_live_view (the live view dialog). */
public class LiveViewBinding extends ViewsBinding {

    public final ViewGroup previewContainer;
    public final LiveVideoView videoView;
    public final View flashView;
    public final View talkIndicator;
    public final ImageView loadingIndicator;
    public final View playButton;
    public final View stopButton;
    public final View topBar;
    public final View backButton;
    public final TextView cameraName;
    public final ImageView liveLabel;
    public final ImageView exitFullscreenButton;
    public final View bottomBar;
    public final Button talkButton;
    /**
     * findViewById casts to the field's type, so the view under capture_button must be a
     * CaptureButton or this line throws a ClassCastException.
     */
    public final CaptureButton captureButton;
    public final ViewZoomPadBinding zoomPad;
    public final ViewPanTiltPadBinding panTiltPad;
    public final ViewGroup messageBarContainer;

    public LiveViewBinding(DataBindingComponent component, View root) {
        super(component, root);
        previewContainer = root.findViewById(R.id.preview_container);
        videoView = root.findViewById(R.id.video_view);
        flashView = root.findViewById(R.id.flash_view);
        talkIndicator = root.findViewById(R.id.talk_indicator);
        loadingIndicator = root.findViewById(R.id.loading_indicator);
        playButton = root.findViewById(R.id.play_button);
        stopButton = root.findViewById(R.id.stop_button);
        topBar = root.findViewById(R.id.top_bar);
        backButton = root.findViewById(R.id.back_button);
        cameraName = root.findViewById(R.id.camera_name);
        liveLabel = root.findViewById(R.id.live_label);
        exitFullscreenButton = root.findViewById(R.id.exit_fullscreen_button);
        bottomBar = root.findViewById(R.id.bottom_bar);
        talkButton = root.findViewById(R.id.talk_button);
        captureButton = root.findViewById(R.id.capture_button);
        // The pad bindings are constructed here rather than looked up, so each wraps whatever view
        // has that id; a layout without it hands null to the pad binding's constructor.
        zoomPad = new ViewZoomPadBinding(root.findViewById(R.id.zoom_pad));
        panTiltPad = new ViewPanTiltPadBinding(root.findViewById(R.id.pan_tilt_pad));
        messageBarContainer = root.findViewById(R.id.message_bar_container);
    }
}
