/*
 * Runs the whole download on a background thread: it blocks on the event API's clip response,
 * copies the body into event-<id>.mjpeg and broadcasts a DownloadProgress as the percent grows and
 * at the end. On any exception the partial file is deleted and an error is broadcast instead.
 */
package com.norlenex.nubo.data.download;

import android.content.Context;
import android.os.Environment;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.DownloadProgress;
import com.norlenex.nubo.data.model.events.CameraEvent;

import app.data.download.DownloadStatus;
import app.shared.core.common.logging.Logger2;
import app.shared.core.threading.MainThreadRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Saves an event's clip from the cloud in the app's movies folder, in the background, and
 * broadcasts where the download stands (DownloadEventReceiver.ACTION): the percent done, in steps
 * of ten, and any error.
 */
public final class ClipDownloader {

    private static final String TAG = "ClipDownloader";

    private ClipDownloader() {
    }

    public static void download(Context context, CameraEvent event) {
        // The application context is kept rather than the caller's, so the background task does
        // not hold a screen.
        Context appContext = context.getApplicationContext();
        MainThreadRunner.runInBackground(() -> {
            File file = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                    "event-" + event.getId() + ".mjpeg");
            // Try-with-resources closes the body and both streams before the catch runs, so the
            // delete below acts on a closed file.
            try (ResponseBody body = M2Application.getApiClient().getEventApi().downloadClip(event.getId()).blockingGet();
                 InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                long length = body.contentLength();
                long done = 0;
                int reported = -1;
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    // With no known length, progress stays 0 and only the final Done is sent.
                    int progress = length > 0 ? (int) (done * 100 / length) : 0;
                    // reported starts at -1, and -1 / 10 is 0 in Java, so nothing is sent below 10
                    // percent. Example: reads reaching 8, 23, then 31 percent send 23 and 31;
                    // after 23 the next send needs 30.
                    if (progress / 10 > reported / 10) {
                        reported = progress;
                        send(appContext, new DownloadProgress(progress, DownloadStatus.State.InProgress, null));
                    }
                }
                send(appContext, new DownloadProgress(100, DownloadStatus.State.Done, null));
            } catch (Exception e) {
                Logger2.error(TAG, "download()::Failed " + event, e);
                file.delete();
                send(appContext, new DownloadProgress(0, DownloadStatus.State.Error, e.getMessage()));
            }
        });
    }

    private static void send(Context context, DownloadProgress progress) {
        context.sendBroadcast(progress.toIntent());
    }
}
