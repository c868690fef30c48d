package core.mobile.app.databinding;

import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.widgets.AnimatedImageView;

import app.databinding.ViewsBinding;

/** The views of layout activity_doorbell_ringing (a doorbell's call). */
public class ActivityDoorbellRingingBinding extends ViewsBinding {

    /** Shown while the stream loads. */
    public final AnimatedImageView loadingView;
    /** The mute button, shown while the stream plays. */
    public final Button muteButton;
    /** The live label, shown while the stream plays. */
    public final ImageView liveLabel;
    /** What covers the video before it plays. */
    public final ImageView placeholderImage;
    public final TextureView videoView;
    public final TextView cameraNameText;
    public final TextView microphoneDisabledText;
    public final Button acceptButton;

    public ActivityDoorbellRingingBinding(DataBindingComponent component, View root) {
        super(component, root);
        loadingView = root.findViewById(R.id.doorbell_loading_view);
        muteButton = root.findViewById(R.id.doorbell_mute_button);
        liveLabel = root.findViewById(R.id.doorbell_live_label);
        placeholderImage = root.findViewById(R.id.doorbell_placeholder_image);
        videoView = root.findViewById(R.id.doorbell_video_view);
        cameraNameText = root.findViewById(R.id.doorbell_camera_name_text);
        microphoneDisabledText = root.findViewById(R.id.doorbell_microphone_disabled_text);
        acceptButton = root.findViewById(R.id.doorbell_accept_button);
    }
}
