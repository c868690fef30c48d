/*
 * Keeps its own copy of the camera list and at most one live stream, for the camera whose id is in
 * selectedCameraId. Starting a stream first stops any other, records the selection, and tells the
 * streaming subject and the keep-screen-on listener. It then plays on the row's surface texture at
 * once, or once that texture becomes available. Stopping releases the streamer and surface and
 * undoes the selection and its notifications. Binding a row sets only texts and visibility;
 * playback follows preview taps, bindViewHolder and reset.
 */
package app.dashboard.adapter;

import android.graphics.SurfaceTexture;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.zenvalin.mobile_sdk.streamer.CameraStreamer;
import com.zenvalin.mobile_sdk.streamer.StreamerItem;

import app.api.CameraApiProvider;
import app.dashboard.camera.DashboardFragment;
import app.dashboard.holder.CameraViewHolder;
import app.dashboard.listener.ItemActionListener;
import app.data.model.AddedCamera;
import app.liveplayer.streaming.SurfaceListener;
import app.network.CameraStatus2;
import app.shared.core.threading.MainThreadRunner;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's camera rows. A tap on a row's picture plays the camera live in the row (one
 * camera at a time, the selected one) or stops it; the row's other actions go to the listener.
 * Item ids are the camera ids.
 */
public class CameraAdapter extends RecyclerView.Adapter<CameraViewHolder> {

    /**
     * The constructor and setCameras copy the given lists into this one, so later changes to a
     * caller's list do not reach the rows; getCameras hands out this list itself.
     */
    private final List<AddedCamera> cameras = new ArrayList<>();
    private final ItemActionListener itemActionListener;
    private final DashboardFragment.KeepScreenOnListener keepScreenOnListener;
    /**
     * Starts at false so a subscriber gets a value at once, then goes true on each startStream and
     * false when stopStream clears a selection.
     */
    private final BehaviorSubject<Boolean> streaming = BehaviorSubject.createDefault(false);
    /**
     * -1 means no camera is selected, and stopStream checks it to decide whether to send the false
     * notifications.
     */
    private long selectedCameraId = -1;
    /**
     * Non-null only between play and stopStream; surface is created alongside it and released with
     * it.
     */
    private CameraStreamer streamer;
    private Surface surface;
    private boolean hasStoragePermission;
    private boolean hasRecordAudioPermission;

    public CameraAdapter(List<AddedCamera> cameras, ItemActionListener itemActionListener,
                         DashboardFragment.KeepScreenOnListener keepScreenOnListener) {
        this.cameras.addAll(cameras);
        this.itemActionListener = itemActionListener;
        this.keepScreenOnListener = keepScreenOnListener;
        // Stable ids come from getItemId as camera ids, so each camera's id must be unique in the
        // list.
        setHasStableIds(true);
    }

    public void setCameras(List<AddedCamera> cameras) {
        this.cameras.clear();
        this.cameras.addAll(cameras);
        notifyDataSetChanged();
    }

    public List<AddedCamera> getCameras() {
        return cameras;
    }

    /** The row of the camera, or -1. */
    public int findPosition(long cameraId) {
        for (int i = 0; i < cameras.size(); i++) {
            if (cameras.get(i).getId() == cameraId) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasOnlineCameras() {
        for (AddedCamera camera : cameras) {
            if (camera.getStatus() == CameraStatus2.Connected) {
                return true;
            }
        }
        return false;
    }

    /** The camera playing in its row, or null. */
    public AddedCamera getSelectedCamera() {
        // The id is looked up anew each time, so a selected camera dropped by setCameras gives
        // null.
        int position = findPosition(selectedCameraId);
        return position < 0 ? null : cameras.get(position);
    }

    /** Whether a row plays, now and at each change. */
    public Observable<Boolean> observeStreaming() {
        // A BehaviorSubject, so each new subscriber first receives the latest value.
        return streaming;
    }

    public void setHasStoragePermission(boolean hasStoragePermission) {
        this.hasStoragePermission = hasStoragePermission;
    }

    public void setHasRecordAudioPermission(boolean hasRecordAudioPermission) {
        this.hasRecordAudioPermission = hasRecordAudioPermission;
    }

    /** Stops the playing row; may be called from any thread. */
    public void reset() {
        MainThreadRunner.run(() -> {
            // The position is found before stopStream clears the id, so the row that was playing
            // can still be redrawn.
            int position = findPosition(selectedCameraId);
            stopStream();
            if (position >= 0) {
                notifyItemChanged(position);
            }
        });
    }

    /** Plays the camera at the position in its row. */
    public void bindViewHolder(int position, CameraViewHolder holder) {
        // A null holder or an out-of-range position is ignored rather than thrown on.
        if (holder != null && position >= 0 && position < cameras.size()) {
            startStream(holder, cameras.get(position));
        }
    }

    @Override
    public long getItemId(int position) {
        return cameras.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    @NonNull
    @Override
    public CameraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CameraViewHolder holder = new CameraViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_camera, parent, false));
        // Each button reports the holder's position at click time, which is -1 for a row with no
        // adapter position; the listener must cope with that.
        View.OnClickListener actionListener = view ->
                itemActionListener.onItemAction(view, holder.getAdapterPosition());
        holder.fullScreenButton.setOnClickListener(actionListener);
        holder.enableButton.setOnClickListener(actionListener);
        holder.timelineButton.setOnClickListener(actionListener);
        holder.troubleshootButton.setOnClickListener(actionListener);
        // Preview taps stay in the adapter, because they toggle the live stream.
        holder.previewView.setOnClickListener(view -> onPreviewClicked(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CameraViewHolder holder, int position) {
        AddedCamera camera = cameras.get(position);
        boolean online = camera.getStatus() == CameraStatus2.Connected;
        holder.nameText.setText(camera.getDisplayName());
        holder.statusText.setText(online ? R.string.CameraOnline : R.string.CameraOffline);
        holder.armStateText.setText(camera.isArmed() ? R.string.CameraArmed : R.string.CameraDisarmed);
        holder.enableButton.setText(camera.isArmed() ? R.string.Disarm : R.string.Arm);
        holder.troubleshootButton.setVisibility(camera.isTroubleshootable() || camera.isDoorbell()
                ? View.VISIBLE : View.GONE);
    }

    private void onPreviewClicked(CameraViewHolder holder) {
        int position = holder.getAdapterPosition();
        // A holder with no adapter position (-1) ignores the tap.
        if (position < 0) {
            return;
        }
        // Tapping the playing camera stops it, and tapping another row moves the stream there,
        // since startStream stops the current one first.
        if (cameras.get(position).getId() == selectedCameraId) {
            reset();
        } else {
            startStream(holder, cameras.get(position));
        }
    }

    /** Plays the camera on the row's picture, as soon as the picture can be drawn on. */
    private void startStream(CameraViewHolder holder, AddedCamera camera) {
        // Stopping first keeps at most one streamer and surface alive; when switching cameras, the
        // subject sees false and then true.
        stopStream();
        selectedCameraId = camera.getId();
        streaming.onNext(true);
        keepScreenOnListener.onKeepScreenOn(true);
        // The texture is null until the preview can be drawn on, and then playback waits for the
        // listener below.
        SurfaceTexture texture = holder.previewView.getSurfaceTexture();
        if (texture != null) {
            play(texture, camera);
            return;
        }
        holder.previewView.setSurfaceTextureListener(new SurfaceListener(available -> {
            // The callback may fire after another camera was selected or after play already ran;
            // this check plays only for the still-selected camera, and only once.
            if (camera.getId() == selectedCameraId && streamer == null) {
                play(available, camera);
            }
        }));
    }

    private void play(SurfaceTexture texture, AddedCamera camera) {
        // Kept in a field so stopStream can release it together with the streamer.
        surface = new Surface(texture);
        streamer = new CameraStreamer(M2Application.getAppContext(), surface);
        streamer.setProvider(new CameraApiProvider(), M2Application.getSdkEnvironment());
        streamer.setStreamerItem(StreamerItem.createItem(camera.getId()));
        streamer.setRate(CameraStreamer.NATURAL_SPEED_RATE);
    }

    private void stopStream() {
        if (streamer != null) {
            // surface is non-null here, because play sets it before the streamer.
            streamer.release();
            streamer = null;
            surface.release();
        }
        // The false notifications go out only when a camera was selected, so repeated stops do not
        // repeat them.
        if (selectedCameraId != -1) {
            selectedCameraId = -1;
            streaming.onNext(false);
            keepScreenOnListener.onKeepScreenOn(false);
        }
    }
}
