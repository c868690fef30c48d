/*
 * Writes a bitmap as a JPEG into a folder under the public Pictures directory named after the
 * app's label, and reports the result through Listener. run calls save only when there is a
 * bitmap, then hands the outcome to MainThreadRunner for the listener.
 */
package app.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import app.shared.core.common.logging.Logger2;
import app.shared.core.threading.MainThreadRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves a snapshot of a camera as a JPEG image in the phone's pictures, named after the camera and
 * the time it was taken, then tells the listener, on the main thread, whether it was saved.
 */
public class SnapshotTask implements Runnable {

    private static final String TAG = "SnapshotTask";
    /**
     * The JPEG quality on Bitmap.compress's 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 90;

    public interface Listener {
        void onSnapshotSaved(boolean successful);
    }

    private final Context context;
    private final Bitmap bitmap;
    private final String cameraName;
    private final long timestampMs;
    private final Listener listener;

    public SnapshotTask(Context context, Bitmap bitmap, String cameraName, long timestampMs, Listener listener) {
        this.context = context;
        this.bitmap = bitmap;
        this.cameraName = cameraName;
        this.timestampMs = timestampMs;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null bitmap is reported as not saved without touching storage.
        boolean saved = bitmap != null && save();
        // MainThreadRunner.run calls the listener at once when already on the main thread, and
        // otherwise posts it there.
        MainThreadRunner.run(() -> listener.onSnapshotSaved(saved));
    }

    private boolean save() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        // Formatted in the device's time zone; Locale.US keeps the digits ASCII whatever the
        // device language.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(timestampMs));
        // Every character other than ASCII letters, digits, underscore and hyphen becomes an
        // underscore, so a camera named Front door/1 gives Front_door_1_ followed by the time and
        // .jpg. Two snapshots of one camera in the same second share a name, and the later one
        // replaces the earlier.
        File file = new File(folder, cameraName.replaceAll("[^\\w-]", "_") + "_" + time + ".jpg");
        // The folder is made when missing; if it is not a directory and cannot be made, nothing is
        // written.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Logger2.error(TAG, "save()::Cannot make " + folder);
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false when the bitmap could not be encoded or written;
            // try-with-resources closes the stream either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Logger2.error(TAG, "save()::Failed", e);
            return false;
        }
    }
}
