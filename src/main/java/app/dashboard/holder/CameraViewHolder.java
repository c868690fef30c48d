/*
 * Holds one camera row's views for a RecyclerView adapter; they are found by id once, when the
 * holder is built, so each later bind only reads these final fields.
 */
package app.dashboard.holder;

import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

/**
 * A camera's row on the dashboard: its live picture, name, status and armed state, and its
 * actions.
 */
public class CameraViewHolder extends RecyclerView.ViewHolder {

    public final TextureView previewView;
    public final TextView nameText;
    public final TextView statusText;
    public final TextView armStateText;
    /**
     * A TextView rather than a plain View, so the adapter can set its label as well as a tap
     * handler.
     */
    public final TextView enableButton;
    public final View fullScreenButton;
    public final View timelineButton;
    public final View troubleshootButton;

    /**
     * Each lookup searches only this row's view tree; a row layout that lacks one of these ids
     * leaves that field null.
     */
    public CameraViewHolder(@NonNull View itemView) {
        super(itemView);
        previewView = itemView.findViewById(R.id.camera_preview_view);
        nameText = itemView.findViewById(R.id.camera_name_text);
        statusText = itemView.findViewById(R.id.camera_status_text);
        armStateText = itemView.findViewById(R.id.camera_arm_state_text);
        enableButton = itemView.findViewById(R.id.text_enable_camera);
        fullScreenButton = itemView.findViewById(R.id.full_screen_view);
        timelineButton = itemView.findViewById(R.id.timeline_view);
        troubleshootButton = itemView.findViewById(R.id.troubleshoot_view);
    }
}
